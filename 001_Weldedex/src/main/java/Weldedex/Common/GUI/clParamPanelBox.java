/*
 * A horizontal box that keeps its own list of blocks and puts a strut hgap pixels wide between
 * neighbouring blocks. The real children alternate block, strut, block, so block i sits at child
 * 2*i. getComponents returns only the blocks, and the remove methods take out each block together
 * with one strut.
 */
package Weldedex.Common.GUI;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class clParamPanelBox
      extends JComponent
{
  private final int hgap;
  private List<Component> blocks = new ArrayList<Component>(4);

  public clParamPanelBox()
  {
    this(5);
  }

  public clParamPanelBox(int hgap)
  {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.hgap = hgap;
  }

  public Component add(Component block)
  {
    return add(block, -1);
  }

  /**
   * An index of -1 or the current size appends; 0 to size-1 inserts before that block; any other
   * index is rejected. The first block is always placed at child 0 with no strut.
   */
  public Component add(Component block, int index)
  {
    if (blocks.size() == 0)
    {
      super.add(block, 0);
    }
    else if (index == -1 || index == blocks.size())
    {
      super.add(Box.createHorizontalStrut(hgap), -1);
      super.add(block, -1);
    }
    else if (index < 0 || index >= blocks.size())
    {
      throw new IndexOutOfBoundsException("Invalid index");
    }
    else
    {
      // The strut and the block both go in at 2*index, so the block ends up before its new strut.
      // For example, with children A,s,B, inserting C at 1 gives A,s,s,B and then A,s,C,s,B.
      super.add(Box.createHorizontalStrut(hgap), 2 * index);
      super.add(block, 2 * index);
    }
    blocks.add(index != -1 ? index : blocks.size(), block);
    return block;
  }

  public Component[] getComponents()
  {
    Component[] c = new Component[blocks.size()];
    return blocks.toArray(c);
  }

  /**
   * The block at child 2*index is removed first. Then either the strut before it (2*index-1) goes,
   * or for the first block the strut that followed it, which has moved to child 0.
   */
  public void remove(int index)
  {
    super.remove(index * 2);
    // the separating strut exists only when other blocks remain
    if (blocks.size() > 1)
    {
      if (index > 0)
      {
        super.remove(index * 2 - 1);
      }
      else
      {
        super.remove(0);
      }
    }
    blocks.remove(index);
  }

  public void remove(Component block)
  {
    int index = blocks.indexOf(block);
    if (index == -1)
      throw new IndexOutOfBoundsException("This component is not in this container");

    remove(index);
    blocks.remove(block);
  }

  public void removeAll()
  {
    super.removeAll();
    blocks.removeAll(blocks);
  }

}
