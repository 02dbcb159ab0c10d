import com.eg.EgConfigInfo;
import com.eg.EgThresholdInfo;
import java.util.ArrayList;

/**
 *
 * Threshold class is used to calculate the state(good, high etc)
 * by counting the violations of the threshold over a window of measurements.
 *
 * All the threshold(below code are the class objects used 
 * <code>Threshold thresholdObj;</code>
 * <pre>
 * 1. <code>thresholdObj.state<code> used to get the threshold state
 * 2. <code>thresholdObj.indState[0]<code> used to get the first instance of state
 * 3. <code>thresholdObj.isEnabled<code> to get enabled or not
 * 4. <code>thresholdObj.updateThreshold(upperBoundStr, lowerBoundStr, numTotalViolations);<code>
 * 5. <code>thresholdObj.setThresholdState(thresholdState);<code>
 * 6. <code>thresholdObj.computeThreshold(usedinMeasureValue);<code>
 * 7. <code>thresholdObj.computeThreshold(usedinMeasureValue, isPreciseWindow);<code>
 * 8. <code>thresholdObj.setGoodState();<code>
 * 9. <code>thresholdObj.getUpperBound();<code>
 * 10. <code>thresholdObj.getLowerBound();<code>
 * </pre>
 */
public class Threshold {
	
    /** Threshold Value. If no data available, this value will be set and compared. **/
    static public double noThreshVal	= -999999999.00;
    /** Object holds state values. Which result when applied the measure with threshold */
    public String state;
    /** Whether the threshold is enabled */
    public boolean isEnabled;
    /** Index of the most recent slot written in indState **/
    private int first;
    /** Number of objects **/
    private int numObjects;
    /** Number of measurements in the window */
    public int windowSize;
    /** Current lower boundary of applied measure */
    private double[] lowerBound;
    /** Current upper boundary of applied measure */
    private double[] upperBound;
    /** Holds the priority of the state field, whether HIGH, MEDIUM, LOW. [HIGH, MEDIUM, LOW]  */
    private static String[] prior = new String []{EgConfigInfo.AG_HIGH_PRIORITY, EgConfigInfo.AG_MEDIUM_PRIORITY, EgConfigInfo.AG_LOW_PRIORITY};
    private static ArrayList badList = new ArrayList();
    /**Number of violations in the window size */
    private int numTotalViolations;
    /*used to check the state by iterating every time
     *based on the windowSize.
     */
    public String indState[];

    /**Number of corrects in the window size */
    private int numTotalCorrects;
    /** default false. Set when at least one boundary value could be parsed */
    private boolean validThreshold = false;
    private static boolean isPreciseWindow = false;
	private static long iniTimeOut = 15L*EgConfigInfo.msecPerMin;	// 15 min
	private static long lastIniLoad = 0L;
	private static String precisewindowsynch = new String("ps");
		
    /**
     * <pre>
     * Constructor. Parses the threshold boundaries and sets up the window of states.
     * The boundaries have the order of High,Medium and Low priority.
     * <code>
     * lowerBoundStr => String ("5","10","15"); or String("-")
     * upperBoundStr => String ("5","10","15"); or String("-")
     * a bound string of "-1" means no threshold is set
     * </code>
     * <pre>
     */
    public Threshold(String upperBoundStr, String lowerBoundStr, int windowSize, int numTotalViolations, boolean isEnabled) {
        // Double-checked lazy fill of the shared badList. The lock is the static prior array, so
        // every instance synchronizes on the same object and the list is filled only once.
        if (badList.size() == 0) {
        	synchronized (prior) {
	            if (badList.size() == 0) {
	        		// Build the list of any states that are considered "bad"
	            	badList.add(EgConfigInfo.AG_HIGH_PRIORITY);
	            	// The order of entries does not matter, because badList is only used through
	            	// contains().
	            	badList.add(EgConfigInfo.AG_LOW_PRIORITY);
	            	badList.add(EgConfigInfo.AG_MEDIUM_PRIORITY);
	            	badList.add(EgConfigInfo.AG_BAD_STATE);
	            }
        	}
        }
        
        // When both bound strings are "-1" no threshold is set, so the window collapses to a
        // single measurement and the state follows only the latest value.
        if (lowerBoundStr.equals("-1") && upperBoundStr.equals("-1"))
            windowSize = 1;
    	
        numTotalCorrects = 0;

    	// A zero or negative window size always disables the threshold, whatever the caller
    	// passed, because indState could not be sized from it.
    	if (windowSize <= 0) {
    		isEnabled = false;
    	}
        this.isEnabled = isEnabled;
        
        if (this.isEnabled) {
            this.windowSize = windowSize;
            
            String[] tempst;
            int isdflt;
            
            // -------------Lower Bound-----------------------------------------
            tempst = EgThresholdInfo.getBounds(lowerBoundStr);
            
            if (tempst != null && tempst.length > 0){
            	isdflt = 0;
            	if (lowerBoundStr.equals("-1"))
            		isdflt = 1;

            	lowerBound = new double[tempst.length];

            	for (int i = 0; i < tempst.length; i++) {
            		// A "-" entry, or every entry when the whole string is "-1", stays at
            		// noThreshVal, so that priority level is skipped during checks.
            		if (tempst[i].equals("-"))
            			lowerBound[i] = noThreshVal;
            		else {
            			lowerBound[i] = noThreshVal;
            			if (isdflt == 0) {
            				// An unparsable entry stays at noThreshVal, and validThreshold is set
            				// only when at least one entry parses. A value of exactly noThreshVal
            				// also counts as unset.
            				try{ lowerBound[i] = Double.parseDouble(tempst[i]); }catch(Exception e){}
            				if (lowerBound[i] != noThreshVal)
            					validThreshold = true;
            			}
            		}
                }
            }
            
            // -------------Upper Bound-----------------------------------------
            tempst = EgThresholdInfo.getBounds(upperBoundStr);

            if (tempst != null && tempst.length > 0) {
            	isdflt = 0;
            	if (upperBoundStr.equals("-1"))
            		isdflt = 1;

            	upperBound = new double[tempst.length];

                for (int i = 0; i < tempst.length; i++){
                	if (tempst[i].equals("-"))
                		upperBound[i] = noThreshVal;
                	else{
                		upperBound[i] = noThreshVal;
                		if (isdflt == 0){
                			try{ upperBound[i] = Double.parseDouble(tempst[i]); }catch(Exception e){}
                			if (upperBound[i] != noThreshVal)
                				validThreshold = true;
                		}
                	}
                }
            }
            
            this.numTotalViolations	= numTotalViolations;

            // numTotalCorrects is half the window, but at least 1 and at most numTotalViolations.
            // For example, a window of 5 with 3 violations gives 5/2=2, so 2 good states are
            // needed to report Good. A window of 1 gives 1.
            int nc = windowSize / 2;
            if (nc == 0)
            	nc = 1;
            if(nc > this.numTotalViolations)
            	numTotalCorrects	= this.numTotalViolations;
            else
            	numTotalCorrects	= nc;

            // indState is a ring buffer. first points at the slot written last, and it stays at -1
            // until the first measurement arrives.
            indState = new String[windowSize];
            first			= -1;
            numObjects        = 0;
            state        = EgConfigInfo.AG_GOOD_STATE;
        }
        // A zero window size reports a Good state
        else if (windowSize == 0) {
        	state        = EgConfigInfo.AG_GOOD_STATE;
        }
        else {
        	// Otherwise a disabled threshold reports the "None" state
        	state		 = EgConfigInfo.AG_NONE_STATE;
        }
    
    }
    
    /**
     * <pre>
     * Method to change the threshold boundaries and the number of violations
     * of an enabled threshold. The window itself is kept.
     * </pre>
     */
    public void updateThreshold(String upperBoundStr, String lowerBoundStr, int numTotalViolations) {
        if (isEnabled) {
            // validThreshold is reset first, so it reflects only the new bound strings. If a bound
            // string gives no entries, its old array is kept.
            validThreshold = false;

            String[] tempst;
            int isdflt;
            
            // -------------Lower Bound-----------------------------------------
            tempst = EgThresholdInfo.getBounds(lowerBoundStr);
            
            if (tempst != null && tempst.length > 0){
            	isdflt = 0;
            	if (lowerBoundStr.equals("-1"))
            		isdflt = 1;

            	lowerBound = new double[tempst.length];

            	for (int i = 0; i < tempst.length; i++) {
            		if (tempst[i].equals("-"))
            			lowerBound[i] = noThreshVal;
            		else {
            			lowerBound[i] = noThreshVal;
            			if (isdflt == 0) {
            				try{ lowerBound[i] = Double.parseDouble(tempst[i]); }catch(Exception e){}
            				if (lowerBound[i] != noThreshVal)
            					validThreshold = true;
            			}
            		}
                }
            }
            
            // -------------Upper Bound-----------------------------------------
            tempst = EgThresholdInfo.getBounds(upperBoundStr);

            if (tempst != null && tempst.length > 0) {
            	isdflt = 0;
            	if (upperBoundStr.equals("-1"))
            		isdflt = 1;

            	upperBound = new double[tempst.length];

                for (int i = 0; i < tempst.length; i++){
                	if (tempst[i].equals("-"))
                		upperBound[i] = noThreshVal;
                	else{
                		upperBound[i] = noThreshVal;
                		if (isdflt == 0){
                			try{ upperBound[i] = Double.parseDouble(tempst[i]); }catch(Exception e){}
                			if (upperBound[i] != noThreshVal)
                				validThreshold = true;
                		}
                	}
                }
            }
            
            this.numTotalViolations = numTotalViolations;
            
            // This uses the window size fixed at construction. indState is never resized here.
            int nc = windowSize / 2;
            if (nc == 0)
            	nc = 1;
            if(nc > this.numTotalViolations)
            	numTotalCorrects	= this.numTotalViolations;
            else
            	numTotalCorrects	= nc;
        }

    }

    /**
     * <pre>
     * Function is used to set state and good state.
     * </pre>
     */
    public void setGoodState() {
        state   = EgConfigInfo.AG_GOOD_STATE;
        // Before any measurement first is -1, so only state changes and the window is left alone.
        if(first >= 0 && indState != null && indState.length > first){
            indState[first] =  EgConfigInfo.AG_GOOD_STATE;  
        }
    }
    
    /**
     * <pre>
     * Function is used to set threshold state.
     * </pre>
     */
    public void setThresholdState(String thresholdState) {
        state   = thresholdState;

        if(first >= 0 && indState != null && indState.length > first){
            indState[first] =  thresholdState;  
        }
    }

    /**
     * <pre>
     * Function is used to get the state of the agent object through threshold. 
     * State field will be <b>HIGH</b>,<b>MEDIUM</b>,<b>LOW</b>
     * 
     * "indState" array holds the state of every measurement in the window.
     * A negative value is Unknown when it is -1, otherwise Good.
     * 
     * And used the NumCorrects and NumViolations number to identify the state whether low or medium or high.
     * </pre>
     * @param usedinMeasureValue			measured value compared with the threshold
     */
    public void computeThreshold(double usedinMeasureValue) {

        if(!isEnabled)
            return;

        // Advances the ring-buffer slot and wraps to 0 at windowSize. The oldest entry is
        // overwritten once the window is full.
        first++;
        
        if (first == windowSize)
            first = 0;

        // In this variant -1 marks a missing value (Unknown), while any other negative value
        // counts as Good and is never checked against the bounds.
        if (usedinMeasureValue < 0){
        	if(usedinMeasureValue == -1)
        		indState[first] = EgConfigInfo.AG_UNKNOWN_STATE;
        	else
        		indState[first] = EgConfigInfo.AG_GOOD_STATE;
        }
        else
        	indState[first] = getStateForMeasurement( usedinMeasureValue);
        
        // numObjects counts the filled slots up to windowSize. computeState scans only slots
        // 0..numObjects-1, which is exactly the filled part of the buffer.
        if(numObjects < windowSize)
            numObjects++;

        computeState(indState, numObjects);
    }

    /**
     * <pre>
     * Function is used to get the state  through threshold. 
     * State field will be <b>HIGH</b>,<b>MEDIUM</b>,<b>LOW</b>
     * 
     * "indState" array holds the state of every measurement in the window.
     * A value equal to noThreshVal is Unknown. Measurements are only checked
     * against the threshold when isPreciseWindow is set, otherwise they count as Good.
     * 
     * And used the NumCorrects and NumViolations number to identify the state whether low or medium or high.
     * </pre>
     * @param usedinMeasureValue			measured value compared with the threshold
     * @param isPreciseWindow				whether the measurement is checked against the threshold
     */
    public void computeThreshold(double usedinMeasureValue, boolean isPreciseWindow) {

        if(!isEnabled)
            return;

        first++;
        
        if (first == windowSize)
            first = 0;

        if (usedinMeasureValue < 0){
        	// In this variant noThreshVal marks a missing value rather than -1. Other negative
        	// values are checked against the bounds only in precise-window mode.
        	if(usedinMeasureValue == noThreshVal)
        		indState[first] = EgConfigInfo.AG_UNKNOWN_STATE;
        	else{
        		if (isPreciseWindow)
        			indState[first] = getStateForMeasurement( usedinMeasureValue, isPreciseWindow);
        		else
        			// no violation null state , so report not a failure
        			indState[first] = EgConfigInfo.AG_GOOD_STATE;
        	}
        }
        else
        {
        	if (isPreciseWindow)
        		indState[first] = getStateForMeasurement( usedinMeasureValue, isPreciseWindow);
        	else
        		// no violation null state , so report not a failure
        		indState[first] = EgConfigInfo.AG_GOOD_STATE;
        }
        
        if(numObjects < windowSize)
            numObjects++;

        computeState(indState, numObjects);
    }

    /** 
     * <pre>
     * Internal function.
     * Function is used to build the string.
     * Eg: 1. {400,60,0} returns 400.0/60.0/0.0 
     * </pre>
     */
    private String print(double[] a){
        String s = "";
        for (int i = 0; i < a.length; i++)
            s += a[i] + "/";
        // Throws on an empty array, because substring would get -1.
        return s.substring(0, s.length() - 1);
    }
    
    /**
     * <pre>
     * getStateForMeasurement is used to get the state of a measurement, based on threshold value.
     * Using priority of state(HIGH,MEDIUM & LOW) is considered.
     * 
     * IF <b>lowerboundlist = {60}; upperboundlist = {25.7}</b>. FOR MEDIUM . IF measurement is 88
     * Upper: 88 > 25.7(TRUE)
	 * Lower: 88 < 60.0(FALSE)
	 * Only first check is valid ,but state is merged with setState
	 * 
	 * </pre>
     * @param measurementVal 				measured value compared with the threshold
     * @return							Returns the corresponding state
     */
    private String getStateForMeasurement(double measurementVal) {
    	String state	= EgConfigInfo.AG_GOOD_STATE;
    	
        if (!validThreshold )
        	return state;
        
        // Set overlap to true only if all of the boundaries really are in the opposite sequence for all three priorities
        // Otherwise default to checking both boundaries for each priority level and merge what states both look like
        boolean overlap = false;
        // Overlap mode needs exactly three bounds on each side and at least one set upper bound.
        // Its test is whether the smallest set upper bound is below the largest set lower bound.
        // For example, lower {60,50,40} and
        // upper {10,20,30} give 10 < 60, so the ranges overlap.
        if (lowerBound != null && lowerBound.length == 3 &&
        	upperBound != null && upperBound.length == 3) {
        	double maxlb = maxOfLB(lowerBound);
        	double minub = minOfUB(upperBound);
        	if( minub < maxlb )
        		overlap = true;
        }
        
        // With overlapping ranges, a value violates a priority only when it lies between an upper
        // bound and a lower bound. The priority is taken from the upper-bound index j. The search
        // stops early once HIGH is reached, since nothing outranks it.
        if( overlap && EgMainAgent.intersectingThresholds ){
        	if (lowerBound != null && lowerBound.length > 0) {
        		upperLoop:
	            for (int i = 0; i < lowerBound.length; i++) {
	            	for (int j = 0; j < upperBound.length; j++) {
	                    // Bounds that are negative, including noThreshVal, are treated as unset
	                    // here. This means negative thresholds can never trigger in this method.
	                    if( upperBound[j] >= 0.0 && upperBound[j] < measurementVal) {
	                        if (lowerBound[i] >= 0.0 && measurementVal < lowerBound[i]) {
	                            state = getPriority(state, prior[j]);
	                        	if (state != null && state.equals(EgConfigInfo.AG_HIGH_PRIORITY))
	                        		break upperLoop;
	                        }
	                    }
	                }
	            }
        	}
        } else {
	        if (lowerBound != null && lowerBound.length > 0) {
	            for (int i = 0; i < lowerBound.length; i++) {
	                if (lowerBound[i] >= 0.0 && measurementVal < lowerBound[i]) {
	                    // Index i maps to prior[i] (HIGH, MEDIUM, LOW), so a bounds array with
	                    // more than three entries would index past prior.
	                    state = getPriority(state, prior[i]);
	                }
	            }
	        }
	        if (upperBound != null && upperBound.length > 0) {
	            for (int i = 0; i < upperBound.length; i++) {
	                if( upperBound[i] >= 0.0 && measurementVal > upperBound[i]) {
	                    state = getPriority(state, prior[i]);
	                }
	            }
	        }
        }
        
        return state;
    }

    public static double maxOfLB(double[] lowerbounds){
    	ArrayList templist = new ArrayList();
    	// Returns 0.0 when no bound is set. Only the first three set values are compared.
    	double maxvalue = 0.0;
    	int size;
        for (int i = 0; i < lowerbounds.length; i++) {
            if(noThreshVal != lowerbounds[i])
            	templist.add(new Double(lowerbounds[i]));
        }
        
        if(templist == null || templist.isEmpty())
        	return maxvalue;
        
        size = templist.size();
        if(size == 1)
        	maxvalue = (Double) templist.get(0);
    	else if(size == 2)
    		maxvalue = Math.max((Double) templist.get(0), (Double) templist.get(1));
    	else
    		maxvalue = Math.max(Math.max((Double) templist.get(0), (Double) templist.get(1)), (Double) templist.get(2)); 
        
    	return maxvalue;
    }
    
    public static double minOfUB(double[] upperbounds){
    	ArrayList templist = new ArrayList();
    	double minvalue = 0.0;
    	int size;
        for (int i = 0; i < upperbounds.length; i++) {
            if(noThreshVal != upperbounds[i])
            	templist.add(new Double(upperbounds[i]));
        }
        
        // With no upper bound set, nothing lies below the lower bounds, so there is no overlap.
        if(templist == null || templist.isEmpty())
        	return Double.MAX_VALUE;
        
        size = templist.size(); 
    	if(size == 1)
        	minvalue = (Double) templist.get(0);
    	else if(size == 2)
        	minvalue = Math.min((Double) templist.get(0), (Double) templist.get(1));
    	else
    		minvalue = Math.min(Math.min((Double) templist.get(0), (Double) templist.get(1)), (Double) templist.get(2));
        
    	return minvalue;
    }
    
    private String getStateForMeasurement(double measurementVal, boolean isPreciseWindow) {
    	String state	= EgConfigInfo.AG_GOOD_STATE;
    	
        if (!validThreshold )
        	return state;
        
        // Set overlap to true only if all of the boundaries really are in the opposite sequence for all three priorities
        // Otherwise default to checking both boundaries for each priority level and merge what states both look like
        boolean overlap = false;
        if (lowerBound != null && lowerBound.length == 3 &&
        	upperBound != null && upperBound.length == 3) {
        	double maxlb = maxOfLB(lowerBound);
        	double minub = minOfUB(upperBound);
        	if( minub < maxlb )
        		overlap = true;
        }
        
        if( overlap && EgMainAgent.intersectingThresholds ){
        	if (lowerBound != null && lowerBound.length > 0) {
	            upperLoop:
	            for (int i = 0; i < lowerBound.length; i++) {
	            	for (int j = 0; j < upperBound.length; j++) {
	            		if(isPreciseWindow){
	            			// In precise-window mode a bound counts unless it equals noThreshVal,
	            			// so negative thresholds also apply. Otherwise only non-negative
	            			// bounds are used.
	            			if (upperBound[j] != noThreshVal && upperBound[j] < measurementVal) {
	                            if (lowerBound[i] != noThreshVal && measurementVal < lowerBound[i]) {
	                                state = getPriority(state, prior[j]);
	                                if (state != null && state.equals(EgConfigInfo.AG_HIGH_PRIORITY))
	                                	break upperLoop;
	                            }
	                        }
	            		}
	            		else{
	            			if(upperBound[j] >= 0.0 && upperBound[j] < measurementVal )
	            			{
	            				if (lowerBound[i] >= 0.0 && measurementVal < lowerBound[i]) {
	            					state = getPriority(state, prior[j]);
	                                if (state != null && state.equals(EgConfigInfo.AG_HIGH_PRIORITY))
	                                	break upperLoop;
	            				}
	            			}	
	            		}
	                }
	            }
        	}
        } else {
	        if (lowerBound != null && lowerBound.length > 0) {
	            for (int i = 0; i < lowerBound.length; i++) {
	            		if(isPreciseWindow){
	            			if (lowerBound[i] != noThreshVal && measurementVal < lowerBound[i] ) {
	            				state = getPriority(state, prior[i]);
		                    }
	            		}
	            		else{
	            			 if (lowerBound[i] >= 0.0  && measurementVal < lowerBound[i]) {
		                        state = getPriority(state, prior[i]);
		                    }
	            		}
	            }
	        }
	        if (upperBound != null && upperBound.length > 0) {
	            for (int i = 0; i < upperBound.length; i++) {
						if (isPreciseWindow) {
	                        if (upperBound[i] != noThreshVal && measurementVal > upperBound[i]) {
	                            state = getPriority(state, prior[i]);
	                        }
	                    }
						else {
	                        if (upperBound[i] >= 0.0 && measurementVal > upperBound[i]) {
	                            state = getPriority(state, prior[i]);
	                        }
	                    }
	            }
	        }
        }
        
        return state;
    }

    /**
     * Returns the more severe of two states. The ranking is HIGH > MEDIUM > LOW > UNKNOWN > GOOD,
     * and any unrecognised pair falls back to GOOD.
     */
    private String getPriority(String state, String curstate) {
        if (state.equals(curstate))
            return state;
        if (state.equals(EgConfigInfo.AG_HIGH_PRIORITY))
            return state;
        if (curstate.equals(EgConfigInfo.AG_HIGH_PRIORITY))
            return curstate;
        if (state.equals(EgConfigInfo.AG_MEDIUM_PRIORITY)) {
            if (curstate.equals(EgConfigInfo.AG_HIGH_PRIORITY))
                return curstate;
            else
                return state;
        }
        if (curstate.equals(EgConfigInfo.AG_MEDIUM_PRIORITY))
            return curstate;
        if (state.equals(EgConfigInfo.AG_LOW_PRIORITY))
            return state;
        if (curstate.equals(EgConfigInfo.AG_LOW_PRIORITY))
            return curstate;
        if (state.equals(EgConfigInfo.AG_UNKNOWN_STATE))
            return state;
        if (curstate.equals(EgConfigInfo.AG_UNKNOWN_STATE))
            return curstate;
        return EgConfigInfo.AG_GOOD_STATE;
    }
    
    /**
     * <pre>
     * Function checks, if given state is a bad state.
     * Bad state means(HIGH,MEDIUM,LOW) priority or the BAD state.
     * 
     * </pre>
     * @return 	<code>true</code> or <code>false</code>.<br>
     * 			'true' means some Bad state<br>
     * 			'false' means not Bad state
     */
    private boolean isBadState(String thresholdState) {
        if (badList.contains(thresholdState))
            return true;
        return false;
    }

    /**
     * <pre>
     * Function checks, if given state is a good state.
     * Good state means(GOOD,NONE) state.
     * 
     * </pre>
     * @return 	<code>true</code> or <code>false</code>.<br>
     * 			'true' means some good state<br>
     * 			'false' means not good state
     */
    private boolean isGoodState(String thresholdState) {
        // The comparison ignores case, unlike the case-sensitive contains() used for bad states.
        if (thresholdState.equalsIgnoreCase(EgConfigInfo.AG_GOOD_STATE) || thresholdState.equalsIgnoreCase(EgConfigInfo.AG_NONE_STATE))
            return true;
        return false;
    }
    
    /**
     * <pre>
     * Function checks, if given state is a Unknown state.
     * 
     * <java>if (thresholdState.equalsIgnoreCase(EgConfigInfo.AG_UNKNOWN_STATE))</java>
     * </pre>
     * @return 	<code>true</code> or <code>false</code>.<br>
     * 			'true' means some Unknown state<br>
     * 			'false' means not Unknown state
     */
    private boolean isUnknownState(String thresholdState) {
        if (thresholdState.equalsIgnoreCase(EgConfigInfo.AG_UNKNOWN_STATE))
            return true;
        return false;
    }
    
    /**
     * <pre>
     * Function checks, if given state is a High Priority state.
     * 
     * </pre>
     * @return 	<code>true</code> or <code>false</code>.<br>
     * 			'true' means High priority state<br>
     * 			'false' means not High priority state
     */
    private boolean isHighState(String thresholdState) {
        if (thresholdState.equalsIgnoreCase(EgConfigInfo.AG_HIGH_PRIORITY))
            return true;
        return false;
    }

    /**
     * <pre>
     * Function checks, if given state is a Medium Priority state.
     * 
     * </pre>
     * @return 	<code>true</code> or <code>false</code>.<br>
     * 			'true' means Medium priority state<br>
     * 			'false' means not Medium priority state
     */
    private boolean isMediumState(String thresholdState) {
        if (thresholdState.equalsIgnoreCase(EgConfigInfo.AG_MEDIUM_PRIORITY))
            return true;
        return false;
    }
    
    /**
     * <pre>
     * Function checks, if given state is a Low Priority state.
     * 
     * </pre>
     * @return 	<code>true</code> or <code>false</code>.<br>
     * 			'true' means Low priority state<br>
     * 			'false' means not Low priority state
     */
    private boolean isLowState(String thresholdState) {
        if (thresholdState.equalsIgnoreCase(EgConfigInfo.AG_LOW_PRIORITY))
            return true;
        return false;
    }

    /**
     * <pre>
     * Function will check the states and count the corresponding high,medium or low states.
     * The overall state is then set from these counts and the number of
     * violations and corrects of the window.
     * </pre>
     * @param thresholdStatesList   indState array
     * @param count                 Number of states filled in the window.
     */
    private void computeState(String[] thresholdStatesList, int count) {
        int numBad          = 0;
        int numGood         = 0;
        int numUnknown      = 0;
        int numHigh         = 0;
        int numMedium       = 0;
        int numLow          = 0;
        String thresholdState;

        // This scans the filled slots in array order, not in time order. That is fine because only
        // counts are kept.
        for (int i = 0; i < count; i++){
            thresholdState      = thresholdStatesList[i];

            if (isBadState(thresholdState)) {
                numBad++;

                if (isHighState(thresholdState))
                    numHigh++;
                else if (isMediumState(thresholdState))
                    numMedium++;
                else if (isLowState(thresholdState))
                    numLow++;
            }
            else if (isGoodState(thresholdState)) numGood++;
            else if (isUnknownState(thresholdState)) numUnknown++;
        }

        // Severity comes from cumulative counts. HIGH needs numTotalViolations HIGH states. MEDIUM
        // counts MEDIUM and HIGH together. Any other reached total gives LOW. For example, with 3
        // violations, bad states {HIGH, MEDIUM, LOW} give LOW.
        if (numBad >= numTotalViolations) {
            if (numHigh >= numTotalViolations) {
                state = EgConfigInfo.AG_HIGH_PRIORITY;
            }
            else if ((numMedium + numHigh) >= numTotalViolations) {
                state = EgConfigInfo.AG_MEDIUM_PRIORITY;
            }
            else {
                state = EgConfigInfo.AG_LOW_PRIORITY;
            }
    	} else if ((numUnknown == count)) {
    		state = EgConfigInfo.AG_UNKNOWN_STATE;
    	} else if (numGood >= numTotalCorrects) {
    		// OK if the number of good states says we can report this as Good
    		state = EgConfigInfo.AG_GOOD_STATE;
        } else if (numGood > 0 && numBad == 0) {
        	// OK if just one good state and no bad state resets it from a Bad state to Good
        	state = EgConfigInfo.AG_GOOD_STATE;
    	} else if (state.equals(EgConfigInfo.AG_UNKNOWN_STATE) ) {
    		if (numUnknown< count) {
    			// if it is previous Unknown state, but not all values in this window are Unknown, so reset the state to GOOD
    			state = EgConfigInfo.AG_GOOD_STATE;
            }
    	} else if(EgMainAgent.isPreciseWindow)
    		state = EgConfigInfo.AG_GOOD_STATE;
    }

	/**
	 * @return the upperBound
	 */
	public double[] getUpperBound() {
		// Returns the internal array itself, so a caller's changes affect later checks. It is null
		// when the threshold is disabled or no bounds were parsed.
		return upperBound;
	}

	/**
	 * @return the lowerBound
	 */
	public double[] getLowerBound() {
		return lowerBound;
	}
}
