package Weldedex.Zweegui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/*
 * A class to allow providing a text description in a popup menu separator bar.
 * 		[	<<<<<<< TEXT 	>>>>>>>>>]
 * 
 * USAGE: defining the text on creation. 
 * 		clLabeledMenuSeparator separator = new clLabeledMenuSeparator("Text");
 */
public class clLabeledMenuSeparator extends JPopupMenu.Separator
{
	private String stext;
	private Font labelFont;
	private int fontHeight;
	
	public clLabeledMenuSeparator()
	{
		super();
		// Without text nothing extra is painted, only the plain separator.
		init();
	}
	
	public clLabeledMenuSeparator(String text)
	{
		super();
		stext = text;
		// Fonts and colours are read once here and are not refreshed by later UI updates.
		updateUI();
		init();
	}

	private static int margin_top = 2;
	private Color textcolor;
	private Color backcolor;
	
	private void init()
	{
		labelFont = UIManager.getDefaults().getFont("PopupMenu.font");
		// margin_top is counted here and again in getPreferredSize, so a 15px font gives a 19px
		// high separator.
		fontHeight = getFontMetrics(labelFont).getHeight()+margin_top;
		textcolor = UIManager.getDefaults().getColor("PopupMenu.foreground");
		backcolor = UIManager.getDefaults().getColor("PopupMenu.background");
	}
	
	public String getSeparatorText()
	{
		return this.stext;
	}
	
	public String getUIClassID()
	{
		return super.getUIClassID();
	}
	
	public void updateUI()
	{
		super.updateUI();
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(stext != null)
		{
			g.setFont(labelFont);
			FontMetrics fm = g.getFontMetrics();
			g.setColor(backcolor);
			// Blanks the line behind the label: starts at x=4 and spans text width plus 8, leaving
			// 4px either side of text drawn at x=8.
			g.fillRect(4, 0, fm.stringWidth(stext)+8, this.getHeight());
			g.setColor(textcolor);
			g.drawString(stext,8,fm.getAscent()+margin_top-1);
		}
	}
	
	public Dimension getPreferredSize() 
	{
		//The looks of the separator are altered by the text, creating dead space at the top&bottom.
		return new Dimension(0,fontHeight+margin_top);
	}

	
}
