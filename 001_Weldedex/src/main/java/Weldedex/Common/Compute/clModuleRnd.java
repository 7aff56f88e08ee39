package Weldedex.Common.Compute;

/**
 * LFO with a randomly varying cycle length and amplitude. <br>
 * The exit value of this object is
 * parAmplitudePhase+parAmplitude*(random()*parRndAmplitude+(1-parRndAmplitude)*slope)
 * where slope is 1 while the slope is up and -1 while it is down.<br>
 * The length of each slope in clock periods is
 * parPeriode*(1+random()*parRndPeriode).<br>
 * When a trigger is set, the slope only changes when the trigger fires.
 */
public class clModuleRnd extends clModuleAbstractTriggerable implements itOutable,itTriggerMsg
{
   private  clParamDuration parPeriode;
   private  clParamAbstract parAmplitude;
   private  clParamAbstract parAmplitudePhase;
   private  clParamAbstract parRndPeriode;
   private  clParamAbstract parRndAmplitude;
   
   /**
    * Longest step between two scheduled changes while the period is automated.
    */
   private static final int MAXLENGTH=2000000;

   /**
    * Long.MIN_VALUE makes the first compute start a slope.
    */
   private long NextChange=Long.MIN_VALUE;
   /**
    * the length of the current cycle
    */
   private long InitialLength=-1;
   /**
    * the number of times the length of the cycle has been shortened
    */
   private int  ShortenBy=0;
   /**
    * true if the slope of the current cycle is going upper<br>
    * The two booleans SlopeIsUp and AtNextChange_SetSlopeToUp define the state of 
    * the current cycle.<br>
    * computeValue is influenced by both booleans.
    */
   private boolean SlopeIsUp=false;

   private boolean PreviousSlopeIsUp=false;
   /**
    * if true, the cycle slope will be up
    */
   private boolean AtNextChange_SetSlopeToUp=true;
   /**
    * represents the actual amplitude of the current cycle
    */
   private float rndAmplitude=0;

   /**
    * Represents the frequence read at the last computation. Compared just before a reComputeLastLength is launched.<br>
    * This field is there to optimize computation process: recompute length only when
    * needed.
    */
   private float lastFreq=0;

   private boolean IsPeriodeVarying=true;

   private float[] random={-0.7158f,-0.8503f,-0.3047f,0.6985f,
         -0.7307f,-0.2773f,-0.2712f,-0.4746f,
         -0.6845f,0.5185f,0.3835f,0.6295f,
         0.0067f,-0.4542f,0.1574f,0.7716f,
         0.0164f,0.6820f,-0.5871f,0.1875f,
         -0.0695f,-0.7966f,-0.2532f,-0.6851f,
         0.4263f,-0.5441f,-0.2011f,-0.5923f,
         0.3244f,-0.5620f,0.3252f,-0.7235f,
         -0.5599f,0.3087f,-0.6196f,-0.6215f,
         0.2262f,0.5964f,-0.7614f,0.8320f,
         0.8630f,-0.4187f,-0.7334f,-0.5963f,
         -0.3370f,-0.0023f,-0.6609f,-0.6451f,
         0.8208f,0.0478f,0.9786f,0.8905f,
         0.4069f,-0.7372f,-0.4405f,-0.3216f,
         0.7956f,0.5071f,-0.4223f,0.4900f,
         0.1480f,-0.0784f,0.8840f,0.8653f,
         -0.4318f,0.1325f,-0.6849f,-0.5988f,
         0.8361f,-0.2015f,0.1200f,0.4539f,
         0.9044f,0.5650f,-0.0531f,0.7446f,
         -0.4181f,0.5004f,-0.2937f,-0.9347f,
         -0.7153f,0.5688f,0.8371f,-0.9940f,
         0.4732f,-0.2260f,-0.0089f,0.4953f,
         0.7574f,-0.6787f,0.9659f,-0.5419f,
         -0.8159f,0.0677f,0.6260f,0.2079f,
         -0.0602f,0.0086f,0.5248f,0.7000f,
   };

   private int rndArrayPos_Length=0;
   private int rndArrayPos_Amplitude=0;
   private itRuntimeMsg[] ThisAsATriggerMsgArray={this};

   public clModuleRnd(clModules parent,long id)
   {
      super(parent,id);
   }

   /**
    * @hidden
    */
   public clParamAbstract[] Params()
   {
      return new clParamAbstract[]{parPeriode,parRndPeriode,parAmplitudePhase,parAmplitude,parRndAmplitude};
   }

   /**
    * @hidden
    */
   protected void InitParams() throws NullPointerException
   {
      parPeriode = new clParamDuration(this,"LFOFreq",1000000.f,1.f);
      parAmplitude = new clParamAutoFT(this,"LFOAmplitude",127.f,1.f);
      parAmplitudePhase = new clParamAutoFT(this,"LFOAPhase",0.f,1.f);
      parRndPeriode = new clParamAuto(this,"LFOFRnd",0.f,1.f,0.f,1.f,0.1f);
      parRndAmplitude = new clParamAutoFT(this,"LFOARnd",0.f,1.f,0.f,1.f,0.1f);
   }

   /**
    * @hidden
    */
   private itValueGiver giver=new clModuleAbstract.clAbstractModuleValueGiver(this,itValueGiver.TYPE_BASEVALUE)
   {
      public float _getValue(long now)
      {
         return clModuleRnd.this._computeValue(now);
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
      return DefaultModuleConstructor.MODULERND;
   }
   
   public int SuperType()
   {
      return DefaultModuleConstructor.MODULELFOFAMILY;
   }

   protected float _computeValue(long now) throws NeverTriggeredTriggerException
   {
      super._computeValue(now);
      // A second call at the same time returns the cached value without moving the state.
      if (now<=lastComputedTime)
         return value;

      // Kept so _canTrigger can tell whether this compute flipped the slope.
      PreviousSlopeIsUp=SlopeIsUp;

      if (now>=NextChange)
      {//slope change
         if (trigger==null)
         {
            // The same slope goes on after a MAXLENGTH chunk. InitialLength becomes what is left
            // of the slope: the new period's length minus the chunks already used, or else one
            // chunk less. Example: a length of 5,000,000 runs as 2,000,000, then 2,000,000, then
            // 1,000,000.
            if (AtNextChange_SetSlopeToUp==SlopeIsUp)
            { 
               //no stepslope.
               if (parPeriode._getValue(now)!=lastFreq)
                  InitialLength=ReComputeLastLength(now)-MAXLENGTH*ShortenBy;
               else
                  InitialLength-=MAXLENGTH;
               // The new period is already used up by the chunks that have passed, so the slope
               // flips now.
               if (InitialLength<0)
                  AtNextChange_SetSlopeToUp=!AtNextChange_SetSlopeToUp;
               //change the slope to obtain InitialLength>0
            }
            if (AtNextChange_SetSlopeToUp!=SlopeIsUp)
            { //slope different from before, change amplitude
               SlopeIsUp=AtNextChange_SetSlopeToUp;
               InitialLength=_computeLength(now);
                  //randomize the cycle length
               ShortenBy=0;
               _computeRndAmplitude(now);
            }
            // Slopes longer than MAXLENGTH are split into chunks only while the period is
            // automated, so a period change is picked up at the next chunk boundary.
            if (InitialLength>MAXLENGTH && IsPeriodeVarying)
            {//add period
               AtNextChange_SetSlopeToUp=SlopeIsUp;
               // NextChange grows from its old value, not from now, so a late call does not shift
               // later changes. At most one change is made per call.
               NextChange+=MAXLENGTH;
               ShortenBy++;
            }
            else
            {
               AtNextChange_SetSlopeToUp=!SlopeIsUp;
               NextChange+=InitialLength;
            }
         }
         else
         { //force a step-slope
            // With a trigger, the slope flips only after _Trigger has set NextChange to the
            // trigger time. Long.MAX_VALUE stops changes based on time.
            SlopeIsUp=AtNextChange_SetSlopeToUp;
            AtNextChange_SetSlopeToUp=!SlopeIsUp;
            NextChange=Long.MAX_VALUE;//compute next change only with triggers

            _computeRndAmplitude(now);
         }
      }
      // Example: amplitude 127, phase 0, random amplitude 0.5 and table entry 0.4 give
      // rndAmplitude 0.2, so the up slope is 127*(0.2+0.5)=88.9.
      value=parAmplitudePhase._getValue(now)
            +parAmplitude._getValue(now)*(rndAmplitude
               +(1-parRndAmplitude._getValue(now))*(SlopeIsUp?1:-1));

      lastComputedTime=now;
      return value;
   }

   private void _computeRndAmplitude(long now)
   {
      // Wraps before reading so the index stays inside the table.
      if (rndArrayPos_Amplitude>=random.length)
         rndArrayPos_Amplitude=0;
      rndAmplitude=random[rndArrayPos_Amplitude++]*parRndAmplitude._getValue(now);
   }

   private long _computeLength(long now)
   {
      // The length cursor moves only when a new slope starts, so recomputing for a period change
      // reuses the same table entry.
      if (rndArrayPos_Length>=random.length-1)
         rndArrayPos_Length=0;
      else rndArrayPos_Length++;

      return ReComputeLastLength(now);
   }

   private long ReComputeLastLength(long now) {
	   
      lastFreq=parPeriode._getValue(now);
      // Length is period*(1+entry*random period). Example: 1,000,000 with random period 0.1 and
      // entry 0.5 gives 1,050,000. The cast truncates.
      return (long)((random[rndArrayPos_Length]*parRndPeriode._getValue(now)+1.f)*lastFreq);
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
      
      SlopeIsUp=false;
      AtNextChange_SetSlopeToUp=true;

      InitialLength=-1;
      lastFreq=0;
      NextChange=0;

      // Random start cursors, from 0 to random.length-2, so each run starts at a different place
      // in the table.
      rndArrayPos_Length=(int)(Math.random()*(random.length-1));
      rndArrayPos_Amplitude=(int)(Math.random()*(random.length-1));

      // Read only here, so whether slopes are chunked depends on the automation present at
      // reinitialization.
      IsPeriodeVarying=parPeriode.getAutomationMessage()!=null;
   }

   public itRuntimeMsg[] _canTrigger(long now,itExternalRuntimeMessage msg)
   {
      if (!available)
         return null;
      // Only internal evaluation, with msg null, can trigger.
      if (msg!=null)
         return null;

      if (now>lastComputedTime)
      {
         _computeValue(now);
            //Must be computed to get PreviousSlopeIsUp.
      }
      // Fires only on a compute where the slope flipped. A chunk boundary with no flip fires
      // nothing.
      return PreviousSlopeIsUp!=SlopeIsUp?ThisAsATriggerMsgArray:null;
   }

   public itTriggerMsg getRealTriggerMsg()
   {
      return this;
   }

   public void _Trigger(itRuntimeMsg trigger,long now)
   {
      super._Trigger(trigger,now);

      NextChange=now;
   }
}
