/*
 * Puts an LFO module into an ensemble whose tempo makes one cycle last one second, then samples
 * its base value giver at chosen microsecond times. The tests check each wave form, the form
 * factor, the start phase, amplitude and offset, and the cycles on which it fires as a trigger.
 */
package Weldedex.Common.Compute;

import static org.junit.Assert.*;

import Weldedex.Common.Misc.ATVSTECentral;

import org.junit.Before;
import org.junit.Test;

public class clModuleLFOTest
{
   private DefaultEnsemble ensemble;

   @Before
   public void setUp()
   {
      ATVSTECentral.setConstructor(new DefaultModuleConstructor());
      ATVSTECentral.setMessageConstructor(new DefaultMessageConstructor());
      ensemble = new DefaultEnsemble(0, 60f); // one beat = 1 s: LFOFreq 1000000 = one cycle per second
   }

   private clModuleLFO lfo(float form, float ffactor, float phase, float amplitude, float offset) throws Exception
   {
      clModuleLFO lfo = (clModuleLFO) ensemble.modules.add(DefaultModuleConstructor.MODULELFO);
      set(lfo, "LFOForm", form);
      set(lfo, "LFOFFactor", ffactor);
      set(lfo, "LFOPhase", phase);
      set(lfo, "LFOAmplitude", amplitude);
      set(lfo, "LFOAPhase", offset);
      // The parameters are set before this restart, which starts the cycle at time 0, so every
      // sample time below counts from the cycle start.
      lfo.ReInitialize(0);
      return lfo;
   }

   private static clParamAbstract param(clModuleAbstract m, String name)
   {
      for (clParamAbstract p : m.Params())
         if (p.getName().equals(name))
            return p;
      throw new IllegalArgumentException(name);
   }

   private static void set(clModuleAbstract m, String name, float v)
   {
      param(m, name).setInitialValue(v);
   }

   /** values of the LFO's value giver at the given times (in microseconds) */
   private static float[] values(clModuleLFO lfo, long... times)
   {
      float[] v = new float[times.length];
      for (int i = 0; i < times.length; i++)
         v[i] = lfo.getTriggerValueGiver(0)._getValue(times[i]);
      return v;
   }

   @Test
   public void testEachFormAtKnownPhases() throws Exception
   {
      long[] t = {0, 125000, 250000, 500000, 750000, 1125000};
      // Sine at 125000 is phase 0.125, so 0.5+0.5*sin(PI/4)=0.8536; 1125000 wraps to the same
      // phase.
      assertArrayEquals(new float[]{0.5f, 0.8536f, 1f, 0.5f, 0f, 0.8536f}, values(lfo(0, 0, 0, 1, 0), t), 1e-4f);
      // Triangle at phase 0.125: |(0.25+1.5)%2-1| = 0.75; at phase 0.5: |2.5%2-1| = 0.5.
      assertArrayEquals(new float[]{0.5f, 0.75f, 1f, 0.5f, 0f, 0.75f}, values(lfo(1, 0, 0, 1, 0), t), 1e-4f);
      // Square is 1 while the phase is below 0.5, so it is already 0 at exactly 500000.
      assertArrayEquals(new float[]{1f, 1f, 1f, 0f, 0f, 1f}, values(lfo(2, 0, 0, 1, 0), t), 1e-4f);
   }

   @Test
   public void testFormFactorLengthensTheUpperHalf() throws Exception
   {
      // form factor 4: the upper half lasts 0.9 of the cycle
      assertArrayEquals(new float[]{1f, 0.5f, 0f}, values(lfo(0, 4, 0, 1, 0), 450000, 900000, 950000), 1e-4f);
      // Form factor 4 gives d=0.5+4/10=0.9: phase 0.85 is still high, 0.95 is low.
      assertArrayEquals(new float[]{1f, 0f}, values(lfo(2, 4, 0, 1, 0), 850000, 950000), 1e-4f);
   }

   @Test
   public void testStartPhaseAmplitudeAndOffset() throws Exception
   {
      // Start phase 0.25 puts the sine at its peak: 10+127*1=137; at 250000 the phase is 0.5, so
      // 10+127*0.5=73.5.
      assertArrayEquals(new float[]{137f, 73.5f}, values(lfo(0, 0, 0.25f, 127, 10), 0, 250000), 1e-3f);
   }

   @Test
   public void testFiresOncePerCycleAndTriggerRestartsTheCycle() throws Exception
   {
      clModuleLFO lfo = lfo(0, 0, 0, 1, 0);
      // The restart left by ReInitialize marks time 0 as a cycle start.
      assertNotNull(lfo._canTrigger(0, null));
      assertNull(lfo._canTrigger(500000, null));
      // The cycle position reaches 1.0 here, which counts as a new cycle.
      assertNotNull(lfo._canTrigger(1000000, null));
      assertNull(lfo._canTrigger(1200000, null));
      lfo._Trigger(lfo, 1300000);
      // The trigger restarted the cycle, so this first computation at 1300000 reports a new cycle,
      // and 250000 later the sine is at phase 0.25, its peak.
      assertNotNull(lfo._canTrigger(1300000, null));
      assertEquals(1f, values(lfo, 1550000)[0], 1e-4f);
   }
}
