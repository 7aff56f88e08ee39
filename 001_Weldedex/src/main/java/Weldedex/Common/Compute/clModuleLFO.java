package Weldedex.Common.Compute;

/**
 * Low frequency oscillator. <br>
 * The exit value of this object is
 * parAmplitudePhase+parAmplitude*wave(parForm,parFFactor,phase)
 * where phase=(cycles run since the cycle start+parPhase) mod 1, a cycle
 * lasting parPeriode.<br>
 * The waves go from 0 to 1, start at 0.5 going up and are in their upper half
 * during the first part of the cycle: sine 0.5+0.5*sin(2*PI*p),
 * triangle |((2*p+1.5) mod 2)-1|, square 1 then 0.<br>
 * The form factor f (-4..4) bends them: the upper half lasts
 * d=0.5+f/10 of the cycle instead of one half (the pulse width of the square,
 * the skew of the sine and the triangle).<br>
 * When a trigger is set, each trigger restarts the cycle.
 * As a trigger message, it fires at the start of each cycle.
 */
public class clModuleLFO extends clModuleAbstractTriggerable implements itOutable,itTriggerMsg
{
   /**
    * The params stay null until InitParams runs; Params() returns them in a fixed order: form,
    * form factor, period, phase, offset, amplitude.
    */
   private  clParamAbstract parForm;
   private  clParamAbstract parFFactor;
   private  clParamDuration parPeriode;
   private  clParamAbstract parPhase;
   private  clParamAbstract parAmplitude;
   private  clParamAbstract parAmplitudePhase;

   public static final int LFOSIN = 0;
   public static final int LFOTRI = 1;
   public static final int LFOSQA = 2;
   /**
    * The list's values are the form constants, so the form value is used as the switch key in
    * _computeValue.
    */
   private static float[] parFormValues = {LFOSIN,LFOTRI,LFOSQA};

   private static final float FFACTORMAX=4.f;

   /**
    * the part of the cycle run since the cycle start (0..1)
    */
   private double CyclePos=0;
   /**
    * the time at which CyclePos was computed
    */
   private long CycleTime=0;
   /**
    * true if the cycle has restarted since the last computation
    */
   private boolean Restart=false;
   /**
    * true if a cycle started at the last computation
    */
   private boolean NewCycle=false;

   /**
    * Built once and returned on every firing, so no array is allocated per cycle.
    */
   private itRuntimeMsg[] ThisAsATriggerMsgArray={this};

   public clModuleLFO(clModules parent,long id)
   {
      super(parent,id);
   }

   /**
    * @hidden
    */
   public clParamAbstract[] Params()
   {
      return new clParamAbstract[]{parForm,parFFactor,parPeriode,parPhase,parAmplitudePhase,parAmplitude};
   }

   /**
    * @hidden
    */
   protected void InitParams() throws NullPointerException
   {
      parForm = new clParamList(this,"LFOForm",LFOSIN,parFormValues);
      parFFactor = new clParamNotAuto(this,"LFOFFactor",0.f,-FFACTORMAX,FFACTORMAX,1.f);
      parPeriode = new clParamDuration(this,"LFOFreq",1000000.f,1.f);
      parPhase = new clParamAuto(this,"LFOPhase",0.f,1.f,0.f,1.f,0.05f);
      parAmplitude = new clParamAutoFT(this,"LFOAmplitude",127.f,1.f);
      parAmplitudePhase = new clParamAutoFT(this,"LFOAPhase",0.f,1.f);
   }

   /**
    * @hidden
    */
   private itValueGiver giver=new clModuleAbstract.clAbstractModuleValueGiver(this,itValueGiver.TYPE_BASEVALUE)
   {
      public float _getValue(long now)
      {
         return clModuleLFO.this._computeValue(now);
      }
   };

   private itValueGiver[] ThisAsATriggerValueGiverArray={giver};

   public itValueGiver[] getTriggerValueGivers()
   {
      return ThisAsATriggerValueGiverArray;
   }
   /**
    * @hidden
    */
   public itValueGiver getTriggerValueGiver(int type)
   {
      if (type==itValueGiver.TYPE_BASEVALUE)
         return giver;
      else
         return null;
   }

   public int Type()
   {
      return DefaultModuleConstructor.MODULELFO;
   }

   public int SuperType()
   {
      return DefaultModuleConstructor.MODULELFOFAMILY;
   }

   protected float _computeValue(long now) throws NeverTriggeredTriggerException
   {
      super._computeValue(now);
      // A second call at the same or an earlier time returns the cached value without moving the
      // cycle or clearing NewCycle, so _canTrigger at that time still sees the cycle start.
      if (now<=lastComputedTime)
         return value;

      float length=parPeriode._getValue(now);
      // A period of zero or less freezes the cycle position instead of dividing by it.
      if (length>0)
         CyclePos+=(now-CycleTime)/(double)length;
         //the length may vary: the phase advances by the time passed at the current length
      CycleTime=now;
      // Tested before the wrap below; if several periods passed in one step, only one cycle start
      // is reported.
      NewCycle=Restart||CyclePos>=1;
      Restart=false;
      // Keeps only the fraction: 2.3 becomes 0.3.
      CyclePos-=Math.floor(CyclePos);

      double phase=CyclePos+parPhase._getValue(now);
      phase-=Math.floor(phase);
      //the upper half of the wave lasts d of the cycle
      double d=0.5+parFFactor._getValue(now)/(2*(FFACTORMAX+1));
      // Maps [0,d) onto the upper half [0,0.5) and [d,1) onto the lower half. With d=0.9, 0.45
      // becomes 0.25 (top) and 0.95 becomes 0.75 (bottom). With the form factor in -4..4, d stays
      // in 0.1..0.9, so neither division is by zero.
      phase=phase<d?phase/d/2:0.5+(phase-d)/(1-d)/2;

      double wave;
      // The cast truncates; any form other than the triangle or the square gives the sine.
      switch ((int)parForm._getValue(now))
      {
         case LFOTRI:
            // Phase 0 gives |1.5-1|=0.5, phase 0.25 gives |0-1|=1 and phase 0.75 gives |1-1|=0.
            wave=Math.abs((2*phase+1.5)%2-1);
            break;
         case LFOSQA:
            wave=phase<0.5?1:0;
            break;
         default:
            wave=0.5+0.5*Math.sin(2*Math.PI*phase);
      }
      value=parAmplitudePhase._getValue(now)+parAmplitude._getValue(now)*(float)wave;

      lastComputedTime=now;
      return value;
   }

   public float _giveValue(long now)
   {
      return _computeValue(now);
   }

   /**
    * @hidden
    */
   public float _giveValue(long now,int valueindex) throws IndexOutOfBoundsException
   {
      return _computeValue(now);
   }


/**
 * @hidden
 */
   public void ReInitialize(long now)
   {
      super.ReInitialize(now);

      _Restart(now);
   }

   public itRuntimeMsg[] _canTrigger(long now,itExternalRuntimeMessage msg)
   {
      if (!available)
         return null;
      if (msg!=null)
         return null;

      // Computed only for a new time; otherwise NewCycle still holds the result of the computation
      // at that time.
      if (now>lastComputedTime)
         _computeValue(now);
            //Must be computed to get NewCycle.
      return NewCycle?ThisAsATriggerMsgArray:null;
   }

   public itTriggerMsg getRealTriggerMsg()
   {
      return this;
   }

   public void _Trigger(itRuntimeMsg trigger,long now)
   {
      super._Trigger(trigger,now);

      _Restart(now);
   }

   /**
    * Restart makes the next computation report a cycle start even though CyclePos is back at 0 and
    * did not reach 1.
    */
   private void _Restart(long now)
   {
      CyclePos=0;
      CycleTime=now;
      Restart=true;
   }
}
