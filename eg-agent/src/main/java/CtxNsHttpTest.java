/*
 * Turns successive raw HTTP counter samples into per-interval deltas, percentages, megabyte
 * figures and per-second rates. Each computeMeasures call first runs collectMetrics, then reads a
 * list of Longs from httpHash and a failure flag from failedHash, both keyed by reportingName.
 * Deltas are taken against prevValueList, the raw values kept from the previous full sample. The
 * first usable sample therefore reports -5 markers and the second reports real deltas. The
 * finished list goes to addNewMeasure, and its length depends on measureCount. Any exception is
 * caught, printed and logged, not rethrown.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds baseline state between polls, so computeMeasures must run once per poll in sequence; each
 * full sample overwrites the baseline the next one is measured against.
 */
public class CtxNsHttpTest extends CtxNsTestBase{
    
    /**
     * Raw values of the previous full sample, 26 Doubles in the order written near the end of
     * computeMeasures. It is empty until then, and is replaced with an empty list when a sample
     * fails or is too short, which makes the next sample a fresh baseline.
     */
    private ArrayList prevValueList = new ArrayList();
    /**
     * Bytes per megabyte, 1024 * 1024 = 1048576.0; a delta of 3145728 bytes becomes 3.0.
     */
    private static double bytesToMB=1024*1024.0;
    /**
     * True until the first full sample is processed; while true the seven percentages start at -5
     * instead of 0. Only the failure branch sets it back to true.
     */
    private boolean isFirstTime = true;
      
    /**
     * measureCount is read after the base constructor returns, so setMeasureCount receives
     * whatever value that constructor left in it.
     */
    public CtxNsHttpTest(String[] inputParams){
        super(inputParams);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
    }
    
    public void computeMeasures(Hashtable measureTable){       
        try{          
            // Called first; the lookups below read httpHash and failedHash after it returns.
            collectMetrics();
            ArrayList httpList = null;
            if (httpHash != null && httpHash.containsKey(reportingName))
                httpList = (ArrayList)httpHash.get(reportingName);
            // A true failure flag drops the baseline and sets isFirstTime again, so the next good
            // sample is treated like the very first one; nothing is reported for this poll.
            Boolean b = (Boolean)failedHash.get(reportingName);
            if (b != null && b.booleanValue()) {
                prevValueList = new ArrayList();
                isFirstTime = true;
                return;
            }
            
            // Indices 0 to 28 are read below, so a shorter or absent list also drops the baseline
            // and reports nothing. It leaves isFirstTime as it is, so the next full sample still
            // has no baseline, yet its percentages start at 0 rather than -5.
            if (httpList == null || httpList.size() < 29) {
                prevValueList = new ArrayList();
                return;
            }
            // Each entry is cast to Long; any other type throws ClassCastException, which the
            // catch block handles before prevValueList is touched.
            Long l = (Long)httpList.get(0);
            Long rq_1xx = (Long)httpList.get(1);
            Long rq_2xx = (Long)httpList.get(2);
            Long rq_3xx = (Long)httpList.get(3);
            Long rq_4xx = (Long)httpList.get(4);
            Long rq_5xx = (Long)httpList.get(5);
            Long rq_other = (Long)httpList.get(6);
            Long rq_cur = (Long)httpList.get(7);
            Long b_sent = (Long)httpList.get(8);
            Long b_rcvd = (Long)httpList.get(9);
            Long rs_1xx = (Long)httpList.get(10);
            Long rs_2xx = (Long)httpList.get(11);
            Long rs_3xx = (Long)httpList.get(12);
            Long rs_4xx = (Long)httpList.get(13);
            Long rs_5xx = (Long)httpList.get(14);
            Long rs_other = (Long)httpList.get(15);
            Long conn_total = (Long)httpList.get(16);
            Long conn_cur = (Long)httpList.get(17);
            Long b_sent_gw = (Long)httpList.get(18);
            // Indices 19 to 25 are read out of order: 23, 24 and 25 here, then 22, 19, 20 and 21.
            Long objects_200 = (Long)httpList.get(23);
            Long objects_201 = (Long)httpList.get(24);
            Long objects_204 = (Long)httpList.get(25);
            Long objects_302 = (Long)httpList.get(22);
            Long objects_404 = (Long)httpList.get(19);
            Long objects_405 = (Long)httpList.get(20);
            Long objects_500 = (Long)httpList.get(21);
            Long concconn = (Long)httpList.get(26);
            Long concconnpersec = (Long)httpList.get(27);
            Long concsession = (Long)httpList.get(28);
            
            // A null entry becomes -5, the marker used throughout for an unavailable value.
            double p1 = l != null ? l.doubleValue() : -5;//0
            double p2 = rq_1xx != null ? rq_1xx.doubleValue() : -5;//1
            double p3 = rq_2xx != null ? rq_2xx.doubleValue() : -5;//2
            double p4 = rq_3xx != null ? rq_3xx.doubleValue() : -5;//3
            double p5 = rq_4xx != null ? rq_4xx.doubleValue() : -5;//4
            double p6 = rq_5xx != null ? rq_5xx.doubleValue() : -5;//5
            double p7 = rq_other != null ? rq_other.doubleValue() : -5;//6
            double p8 = rq_cur != null ? rq_cur.doubleValue() : -5;//7
            double p9 = b_sent != null ? b_sent.doubleValue() : -5;//8
            double p10 = b_rcvd != null ? b_rcvd.doubleValue() : -5;//9
            double p11 = rs_1xx != null ? rs_1xx.doubleValue() : -5;//10
            double p12 = rs_2xx != null ? rs_2xx.doubleValue() : -5;//11
            double p13 = rs_3xx != null ? rs_3xx.doubleValue() : -5;//12
            double p14 = rs_4xx != null ? rs_4xx.doubleValue() : -5;//13
            double p15 = rs_5xx != null ? rs_5xx.doubleValue() : -5;//14
            double p16 = rs_other != null ? rs_other.doubleValue() : -5;//15
            double p17 = conn_total != null ? conn_total.doubleValue() : -5;//16
            double p18 = conn_cur != null ? conn_cur.doubleValue() : -5;//17
            double p19 = b_sent_gw != null ? b_sent_gw.doubleValue() : -5;//18
            // p20 to p22, from indices 23 to 25, are never stored as a baseline; they are reported
            // raw at the end rather than as deltas.
            double p20 = objects_200 != null ? objects_200.doubleValue() : -5;//23
            double p21 = objects_201 != null ? objects_201.doubleValue() : -5;//24
            double p22 = objects_204 != null ? objects_204.doubleValue() : -5;//25
            double p23 = objects_302 != null ? objects_302.doubleValue() : -5;//22 
            double p24 = objects_404 != null ? objects_404.doubleValue() : -5;//19
            double p25 = objects_405 != null ? objects_405.doubleValue() : -5;//20
            double p26 = objects_500 != null ? objects_500.doubleValue() : -5;//21
            double p27 = concconn != null ? concconn.doubleValue() : -5;//26 
            double p28 = concconnpersec != null ? concconnpersec.doubleValue() : -5;//27 
            double p29 = concsession != null ? concsession.doubleValue() : -5;//28 
           
            // Baselines default to -5, so without a previous sample every delta below becomes -5.
            double v1 = -5, v2 = -5, v3 = -5, v4 = -5, v5 = -5, v6 = -5, v7 = -5, v8 = -5, v9 = -5, v10 = -5;
            double v11 = -5, v12 = -5, v13 = -5, v14 = -5, v15 = -5, v16 = -5, v17 = -5, v18 = -5, v19 = -5, v20 = -5;
            double v21 = -5, v22 = -5, v23 = -5, v24 = -5, v25 = -5, v26 = -5;
            
            // The baseline is used only when it holds at least 26 values. prevValueList index k
            // holds p(k+1) for k from 0 to 18, and indices 19 to 25 hold p23 to p29.
            if(prevValueList != null && prevValueList.size() >= 26){ 
                
                v1 = ((Double)prevValueList.get(0)).doubleValue(); 
                v2 = ((Double)prevValueList.get(1)).doubleValue(); 
                v3 = ((Double)prevValueList.get(2)).doubleValue();
                v4 = ((Double)prevValueList.get(3)).doubleValue();
                v5 = ((Double)prevValueList.get(4)).doubleValue();
                v6 = ((Double)prevValueList.get(5)).doubleValue();
                v7 = ((Double)prevValueList.get(6)).doubleValue();
                v8 = ((Double)prevValueList.get(7)).doubleValue();
                v9 = ((Double)prevValueList.get(8)).doubleValue();
                v10 = ((Double)prevValueList.get(9)).doubleValue();
                v11 = ((Double)prevValueList.get(10)).doubleValue();
                v12 = ((Double)prevValueList.get(11)).doubleValue();
                v13 = ((Double)prevValueList.get(12)).doubleValue();
                v14 = ((Double)prevValueList.get(13)).doubleValue();
                v15 = ((Double)prevValueList.get(14)).doubleValue();
                v16 = ((Double)prevValueList.get(15)).doubleValue();
                v17 = ((Double)prevValueList.get(16)).doubleValue();
                v18 = ((Double)prevValueList.get(17)).doubleValue();
                v19 = ((Double)prevValueList.get(18)).doubleValue();
                v20 = ((Double)prevValueList.get(19)).doubleValue();
                v21 = ((Double)prevValueList.get(20)).doubleValue();
                v22 = ((Double)prevValueList.get(21)).doubleValue();
                v23 = ((Double)prevValueList.get(22)).doubleValue();
                v24 = ((Double)prevValueList.get(23)).doubleValue();
                v25 = ((Double)prevValueList.get(24)).doubleValue();
                v26 = ((Double)prevValueList.get(25)).doubleValue();
            }
            // measure1 to measure26 hold per-interval deltas, each starting at -5.
            double measure1 = -5, measure2 = -5;
            double measure3 = -5, measure4 = -5, measure5 = -5, measure6 = -5, measure7 = -5, measure8 = -5, measure9 = -5, measure10 = -5;
            double measure11 = -5, measure12 = -5, measure13 = -5, measure14 = -5, measure15 = -5, measure16 = -5, measure17 = -5, measure18 = -5, measure19 = -5, measure20 = -5;
            double measure21 = -5, measure22 = -5, measure23 = -5, measure24 = -5, measure25 = -5, measure26 = -5; 
           
            // Each delta is the current raw value minus the stored one, for example 1500 - 1200 =
            // 300 requests since the last poll; a negative elapsed time, baseline or current value
            // gives -5.
            if((timeSinceLastTest < 0) || (v1 < 0) || (p1 < 0))
                measure1 = -5;
            else
                measure1 = p1 - v1;
              
            if((timeSinceLastTest < 0) || (v2 < 0) || (p2 < 0))
                measure2 = -5;
            else
                measure2 = p2 - v2;
            
            if((timeSinceLastTest < 0) || (v3 < 0) || (p3 < 0))
                measure3 = -5;
            else
                measure3 = p3 - v3;
            
            if((timeSinceLastTest < 0) || (v4 < 0) || (p4 < 0))
                measure4 = -5;
            else
                measure4 = p4 - v4;
            
            if((timeSinceLastTest < 0) || (v5 < 0) || (p5 < 0))
                measure5 = -5;
            else
                measure5 = p5 - v5;
            
            if((timeSinceLastTest < 0) || (v6 < 0) || (p6 < 0))
                measure6 = -5;
            else
                measure6 = p6 - v6;
            
            if((timeSinceLastTest < 0) || (v7 < 0) || (p7 < 0))
                measure7 = -5;
            else
                measure7 = p7 - v7;
            
            if((timeSinceLastTest < 0) || (v8 < 0) || (p8 < 0))
                measure8 = -5;
            else
                measure8 = p8 - v8;
            
            if((timeSinceLastTest < 0) || (v9 < 0) || (p9 < 0))
                measure9 = -5;
            else
                measure9 = p9 - v9; 
            
             if((timeSinceLastTest < 0) || (v10 < 0) || (p10 < 0))
                measure10 = -5;
            else
                measure10 = p10 - v10; 
            
             if((timeSinceLastTest < 0) || (v11 < 0) || (p11 < 0))
                measure11 = -5;
            else
                measure11 = p11 - v11; 
            
             if((timeSinceLastTest < 0) || (v12 < 0) || (p12 < 0))
                measure12= -5;
            else
                measure12 = p12 - v12;
            
             if((timeSinceLastTest < 0) || (v13 < 0) || (p13 < 0))
                measure13 = -5;
            else
                measure13 = p13 - v13;
            
             if((timeSinceLastTest < 0) || (v14 < 0) || (p14 < 0))
                measure14 = -5;
            else
                measure14 = p14 - v14;
            
             if((timeSinceLastTest < 0) || (v15 < 0) || (p15 < 0))
                measure15 = -5;
            else
                measure15 = p15 - v15;
            
             if((timeSinceLastTest < 0) || (v16 < 0) || (p16 < 0))
                measure16 = -5;
            else
                measure16 = p16 - v16;
            
            if((timeSinceLastTest < 0) || (v17 < 0) || (p17 < 0))
                measure17 = -5;
            else
                measure17 = p17 - v17; 
                             
             if((timeSinceLastTest < 0) || (v18 < 0) || (p18 < 0))
                measure18 = -5;
            else
                measure18 = p18 - v18;
             // From here the measure number no longer matches the baseline index: measure19 pairs
             // p23 with v20 because p23 was stored at baseline index 19.
             if((timeSinceLastTest < 0) || (v20 < 0) || (p23 < 0))
                 measure19 = -5;
             else 
                 measure19 = p23 - v20;
             
             if((timeSinceLastTest < 0) || (v21 < 0) || (p24 < 0))
                 measure20 = -5;
             else 
                 measure20 = p24 - v21;
             
             if((timeSinceLastTest < 0) || (v22 < 0) || (p25 < 0))
                 measure21 = -5;
             else 
                 measure21 = p25 - v22;
             
             if((timeSinceLastTest < 0) || (v23 < 0) || (p26 < 0))
                 measure22 = -5;
             else 
                 measure22 = p26 - v23;
             
             // measure23 is the delta of list index 18, p19 against v19.
             if((timeSinceLastTest < 0) || (v19 < 0) || (p19 < 0))
                 measure23 = -5;
             else 
                 measure23 = p19 - v19;
             // measure24 to measure26 are deltas of list indices 26 to 28, stored at baseline
             // indices 23 to 25.
             if((timeSinceLastTest < 0) || (v24 < 0) || (p27 < 0))
                 measure24 = -5;
             else 
                 measure24 = p27 - v24;
             // measure25 and measure26 test only the elapsed time and the baseline, not the
             // current value.
             if((timeSinceLastTest < 0) || (v25 < 0))
                 measure25 = -5;
             else 
                 measure25 = p28 - v25;
             if((timeSinceLastTest < 0) || (v26 < 0))
                 measure26 = -5;
             else 
                 measure26 = p29 - v26;
            
            // The seven percentages default to 0, so once a baseline exists a zero or missing
            // delta reports 0 percent.
            double pc2xx = 0, pc3xx = 0, pc4xx = 0, rsPc1 = 0, rsPc2 = 0, rsPc3 = 0, rsPc4 = 0;
            // Holds on the first call after construction or after a failure. Every delta is -5
            // then, so the divisions below are skipped and the percentages stay at -5.
            if(isFirstTime){
                pc2xx = -5;
                pc3xx = -5;
                pc4xx = -5;
                rsPc1 = -5;
                rsPc2 = -5;
                rsPc3 = -5;
                rsPc4 = -5;
                isFirstTime = false;
            }
            
            //percentages relative to measure1
            if(measure1 > 0 && measure2 > 0)
                 pc2xx = measure2/measure1 *100;
             
             // Each share divides a delta by measure1, the delta of list index 0: with measure1 =
             // 300 and measure3 = 45 the result is 45 / 300 * 100 = 15.0. Both must be above 0, so
             // -5 markers and zero-request intervals keep the default.
             if(measure1 > 0 && measure3 > 0)
                 pc3xx = measure3/measure1 *100;
             if(measure1 > 0 && measure4 > 0)
                 pc4xx = measure4/measure1 *100;
             
             // A share is capped at 100; for example 330 / 300 * 100 = 110 becomes 100.
             if(pc2xx >= 100)
                 pc2xx = 100;
             
             if(pc3xx >= 100)
                 pc3xx = 100;
             
             if(pc4xx >= 100)
                 pc4xx = 100;
             
             
             // getParseDoubleValue is applied with an argument of 2 after capping, and also to a
             // -5 marker.
             pc2xx = getParseDoubleValue(pc2xx, 2);
             pc3xx = getParseDoubleValue(pc3xx, 2);
             pc4xx = getParseDoubleValue(pc4xx, 2);
            
             
             //percentages relative to measure11
             
             if(measure11 > 0 && measure14 > 0)
                 rsPc1 = measure14/measure11 *100;
             
             // rsPc1 to rsPc4 divide the deltas of list indices 13 to 16 (measure14 to measure17)
             // by measure11, the delta of index 10, under the same rule that both deltas must be
             // above 0.
             if(measure11 > 0 && measure15 > 0)
                 rsPc2 = measure15/measure11 *100;
             
             if(measure11 > 0 && measure16 > 0)
                 rsPc3 = measure16/measure11 *100;
             
             if(measure11 > 0 && measure17 > 0)
                 rsPc4 = measure17/measure11 *100;
             
                                                
             // Same cap at 100 as for the shares of measure1.
             if(rsPc1 >= 100)
                 rsPc1 = 100;
             
             if(rsPc2 >= 100)
                 rsPc2 = 100;
             
             if(rsPc3 >= 100)
                 rsPc3 = 100;
             
             if(rsPc4 >= 100)
                 rsPc4 = 100;
                       
             // Passed through getParseDoubleValue with 2, as for pc2xx to pc4xx.
             rsPc1 = getParseDoubleValue(rsPc1, 2);
             rsPc2 = getParseDoubleValue(rsPc2, 2);
             rsPc3 = getParseDoubleValue(rsPc3, 2);
             rsPc4 = getParseDoubleValue(rsPc4, 2);
             
             
             // Deltas of list indices 8, 9, 17 and 18 are converted from bytes to megabytes, so
             // 5242880 becomes 5.0. The test for values above 0 keeps -5 markers as they are, and
             // a 0 delta stays 0.
             if(measure9 > 0)   
                 measure9 = measure9/bytesToMB;
             if(measure10 > 0)   
                 measure10 = measure10/bytesToMB;
             if(measure18 > 0)   
                 measure18 = measure18/bytesToMB;
             if(measure23 > 0)   
                 measure23 = measure23/bytesToMB;
                     
            // The new baseline replaces the old only after every delta above has been computed
            // from the old one. It stores the raw current values with -5 markers included, so a
            // missing entry also blocks the delta for that slot on the next call.
            prevValueList = new ArrayList();
            
            prevValueList.add(new Double(p1));//0
            prevValueList.add(new Double(p2));//1
            prevValueList.add(new Double(p3));//2
            prevValueList.add(new Double(p4));//3
            prevValueList.add(new Double(p5));//4
            prevValueList.add(new Double(p6));//5
            prevValueList.add(new Double(p7));//6
            prevValueList.add(new Double(p8));//7
            prevValueList.add(new Double(p9));//8
            prevValueList.add(new Double(p10));//9
            prevValueList.add(new Double(p11));//10
            prevValueList.add(new Double(p12));//11
            prevValueList.add(new Double(p13));//12
            prevValueList.add(new Double(p14));//13
            prevValueList.add(new Double(p15));//14
            prevValueList.add(new Double(p16));//15
            prevValueList.add(new Double(p17));//16
            prevValueList.add(new Double(p18));//17
            prevValueList.add(new Double(p19));//18
            // Baseline indices 19 to 25 hold p23 to p29 so that v20 to v26 feed the measure19 to
            // measure26 deltas above; p20 to p22 are skipped.
            prevValueList.add(new Double(p23));//19
            prevValueList.add(new Double(p24));//20
            prevValueList.add(new Double(p25));//21
            prevValueList.add(new Double(p26));//22
            prevValueList.add(new Double(p27));//23
            prevValueList.add(new Double(p28));//24
            prevValueList.add(new Double(p29));//25

                      
                 // The per-second rates divide the deltas of list indices 0 and 10 by
                 // timeSinceLastTest, for example 300 / 60 = 5.0. A -5 delta leaves the rate at 0.
                 // A zero elapsed time with a positive delta gives infinity, which checkValue
                 // turns into -5.
                 double requestRate = 0;
                 if(measure1 >= 0)
                     requestRate = measure1 / timeSinceLastTest;
                 double connPerSec = 0;
                 if(measure11 >= 0)
                    connPerSec = measure11 / timeSinceLastTest; 
                 
                 // The output order does not follow the measure numbers. It has ten deltas, the
                 // three shares of index 0, the deltas of indices 10 to 18 with the megabyte
                 // slots, and the four shares of index 10. Then come measure20, 21, 22 and 19, and
                 // finally raw p20 to p22.
                 ArrayList finalMeasures = new ArrayList();
              
                
                
                finalMeasures.add(new Double(measure1));
                finalMeasures.add(new Double(measure2));
                finalMeasures.add(new Double(measure3));
                finalMeasures.add(new Double(measure4));
                finalMeasures.add(new Double(measure5));
                finalMeasures.add(new Double(measure6));
                finalMeasures.add(new Double(measure7));
                finalMeasures.add(new Double(measure8));
                finalMeasures.add(new Double(measure9));
                finalMeasures.add(new Double(measure10));
                finalMeasures.add(new Double(pc2xx));
                finalMeasures.add(new Double(pc3xx));
                finalMeasures.add(new Double(pc4xx));
                finalMeasures.add(new Double(measure11));
                finalMeasures.add(new Double(measure12));
                finalMeasures.add(new Double(measure13));
                finalMeasures.add(new Double(measure14));
                finalMeasures.add(new Double(measure15));
                finalMeasures.add(new Double(measure16));
                finalMeasures.add(new Double(measure17));
                finalMeasures.add(new Double(measure18));
                finalMeasures.add(new Double(measure23));
                finalMeasures.add(new Double(rsPc1));
                finalMeasures.add(new Double(rsPc2));
                finalMeasures.add(new Double(rsPc3));
                finalMeasures.add(new Double(rsPc4));
                finalMeasures.add(new Double(measure20));
                finalMeasures.add(new Double(measure21));
                finalMeasures.add(new Double(measure22));
                finalMeasures.add(new Double(measure19));
                finalMeasures.add(new Double(p20));
                finalMeasures.add(new Double(p21));
                finalMeasures.add(new Double(p22));
                // Only the first 33 values are sent unless measureCount is above 33. Above 33 the
                // two rates are appended, and above 35 the deltas of list indices 26 to 28 follow,
                // for 38 values in all.
                if(measureCount > 33) {
        			finalMeasures.add(new Double(checkValue(requestRate)));
        			finalMeasures.add(new Double(checkValue(connPerSec)));
        			if(measureCount > 35) {
        				finalMeasures.add(new Double(measure24));
        				finalMeasures.add(new Double(measure25));
        				finalMeasures.add(new Double(measure26));
        			}
        		}
                // This is the only call that reports values, so the early returns above report
                // nothing for their poll.
                addNewMeasure(finalMeasures);

          
        }catch(Exception e){  
            // Any exception in the method ends here; it is printed, logged with its stack trace
            // through logToErrorFile and not rethrown. If it occurs before the baseline is
            // rebuilt, the old baseline stays for the next call.
            System.out.println("[CtxNsHttpTest] Exception occured while calling the computeMeasures method "+e);
            logToErrorFile("ERROR","CtxNsHttpTest",EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();  
        }
    }
    /**
     * Keeps a rate only when it lies between 0 and 999999999999999 inclusive; anything else,
     * including infinity, becomes -5. NaN fails both comparisons and is returned unchanged.
     */
    private double checkValue(double value){
		if(value<0 || value>999999999999999D){
			return -5;
		}else{
			return value;
		}
	}    
}
