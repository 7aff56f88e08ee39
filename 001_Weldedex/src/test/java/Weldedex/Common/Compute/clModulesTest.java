/*
 * Checks two operations of an ensemble's module list: moving a module onto its own index, and
 * finalize emptying the list.
 */
package Weldedex.Common.Compute;

import static org.junit.Assert.*;

import Weldedex.Common.Misc.ATVSTECentral;

import org.junit.Before;
import org.junit.Test;

public class clModulesTest
{
   private clModules modules;

   @Before
   public void setUp()
   {
      ATVSTECentral.setConstructor(new DefaultModuleConstructor());
      ATVSTECentral.setMessageConstructor(new DefaultMessageConstructor());
      modules = new DefaultEnsemble(0, 120f).modules;
   }

   @Test
   public void testMovingAModuleOntoItselfKeepsItInPlace() throws Exception
   {
      clModuleAbstract a = modules.add(DefaultModuleConstructor.MODULELFO);
      clModuleAbstract b = modules.add(DefaultModuleConstructor.MODULERND);
      // Source and destination are the same index; the order must stay a, b.
      modules.move(0, 0);
      assertArrayEquals(new Object[]{a, b}, modules.toArray());
   }

   @Test
   public void testFinalizeEmptiesTheList() throws Exception
   {
      for (int i = 0; i < 3; i++)
         modules.add(DefaultModuleConstructor.MODULELFO);
      // Called directly, as the garbage collector would call it.
      modules.finalize();
      assertEquals(0, modules.size());
   }
}
