import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports ICMP counters, some as per-interval deltas measured against the previous poll held in
 * prevValueList and the rest as raw values.
 */
public class CtxNsIcmpTest extends CtxNsTestBase{
    
    private ArrayList prevValueList = new ArrayList();
    /**
     * Divisor turning byte counts into megabytes, as in the HTTP test.
     */
    private static double bytesToMB=1024*1024.0;
    
   
    public CtxNsIcmpTest(String[] inputParams){
        super(inputParams);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
    }
  
    
    public void computeMeasures(Hashtable measureTable){
        
        try{          
            collectMetrics();
            ArrayList icmpList = null;
            if (icmpHash != null && icmpHash.containsKey(reportingName))
            icmpList = (ArrayList)icmpHash.get(reportingName);
            Boolean b = (Boolean)failedHash.get(reportingName);
            // A failed poll drops the baseline, so the next good poll reports -5 deltas instead of
            // differencing across the gap.
            if (b != null && b.booleanValue()) {
                prevValueList = new ArrayList();
                return;
            }
            
            // Indexes 0 to 24 are read below, so a list with fewer than 25 entries is discarded
            // together with the baseline.
            if (icmpList == null || icmpList.size() < 25) {
                prevValueList = new ArrayList();
                return;
            }
            Long rcvd_ttl = (Long)icmpList.get(0);
            Long rcvd = (Long)icmpList.get(1);
            Long rcvd_bytes = (Long)icmpList.get(2);
            Long rcvd_pingdest = (Long)icmpList.get(3);
            Long rcvd_pingecho = (Long)icmpList.get(4);
            Long rcvd_pingredirformwd = (Long)icmpList.get(5);
            Long rcvd_noport = (Long)icmpList.get(6);
            Long rcvd_new_msg = (Long)icmpList.get(7);
            Long rcvd_old_msg = (Long)icmpList.get(8);
            Long rcvd_other_msg = (Long)icmpList.get(9);
            Long sent_packets = (Long)icmpList.get(10);
            Long sent_bytes = (Long)icmpList.get(11);
            Long rcvd_unreachable = (Long)icmpList.get(12);
            Long filtered = (Long)icmpList.get(13);
            Long rcvd_err_total = (Long)icmpList.get(14);
            Long rcvd_err_bytes = (Long)icmpList.get(15);
            Long rcvd_err_checksum = (Long)icmpList.get(16);
            Long rcvd_err_badheader = (Long)icmpList.get(17);
            Long rcvd_err_blankredirect = (Long)icmpList.get(18);
            Long rcvd_err_blankcode = (Long)icmpList.get(19);
            Long rcvd_err_badlength = (Long)icmpList.get(20);
            Long sent_msgs = (Long)icmpList.get(21);
            Long sent_err = (Long)icmpList.get(22);
            Long redir_count = (Long)icmpList.get(23);
            Long invalid_redir_address = (Long)icmpList.get(24);
            
            double p1 = rcvd_ttl != null ? rcvd_ttl.doubleValue() : -5;
            double p2 = rcvd != null ? rcvd.doubleValue() : -5;
            double p3 = rcvd_bytes != null ? rcvd_bytes.doubleValue() : -5;
            double p4 = rcvd_pingdest != null ? rcvd_pingdest.doubleValue() : -5;
            double p5 = rcvd_pingecho != null ? rcvd_pingecho.doubleValue() : -5;
            double p6 = rcvd_pingredirformwd != null ? rcvd_pingredirformwd.doubleValue() : -5;
            double p7 = rcvd_noport != null ? rcvd_noport.doubleValue() : -5;
            double p8 = rcvd_new_msg != null ? rcvd_new_msg.doubleValue() : -5;
            double p9 = rcvd_old_msg != null ? rcvd_old_msg.doubleValue() : -5;
            double p10 = rcvd_other_msg != null ? rcvd_other_msg.doubleValue() : -5;
            double p11 = sent_packets != null ? sent_packets.doubleValue() : -5;
            double p12 = sent_bytes != null ? sent_bytes.doubleValue() : -5;
            double p13 = rcvd_unreachable != null ? rcvd_unreachable.doubleValue() : -5;
            double p14 = filtered != null ? filtered.doubleValue() : -5;
            double p15 = rcvd_err_total != null ? rcvd_err_total.doubleValue() : -5;
            double p16 = rcvd_err_bytes != null ? rcvd_err_bytes.doubleValue() : -5;
            double p17 = rcvd_err_checksum != null ? rcvd_err_checksum.doubleValue() : -5;
            double p18 = rcvd_err_badheader != null ? rcvd_err_badheader.doubleValue() : -5;
            double p19 = rcvd_err_blankredirect != null ? rcvd_err_blankredirect.doubleValue() : -5;
            double p20 = rcvd_err_blankcode != null ? rcvd_err_blankcode.doubleValue() : -5;
            double p21 = rcvd_err_badlength != null ? rcvd_err_badlength.doubleValue() : -5;
            double p22 = sent_msgs != null ? sent_msgs.doubleValue() : -5;
            double p23 = sent_err != null ? sent_err.doubleValue() : -5;
            double p24 = redir_count != null ? redir_count.doubleValue() : -5;
            double p25 = invalid_redir_address != null ? invalid_redir_address.doubleValue() : -5;
                        
            // Only ten counters, p2 to p11, are differenced; the baseline slots 0 to 9 hold them
            // in that order.
            double v1 = -5, v2 = -5, v3 = -5, v4 = -5, v5 = -5, v6 = -5, v7 = -5, v8 = -5, v9 = -5, v10 = -5;
             
            if(prevValueList != null && prevValueList.size() >= 10){ 
                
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
               
            }
            
            double measure1 = -5, measure2 = -5, measure3 = -5, measure4 = -5, measure5 = -5, measure6 = -5, measure7 = -5, measure8 = -5, measure9 = -5, measure10 = -5;
          
           
            // Each delta pairs p(n+1) with v(n), for example measure1 = p2 - v1; a negative
            // elapsed time, stored value or current value gives -5.
            if((timeSinceLastTest < 0) || (v1 < 0) || (p2 < 0))
                 measure1 = -5;
             else                     
                     measure1 = p2-v1;
            
             if((timeSinceLastTest < 0) || (v2 < 0) || (p3 < 0))
                 measure2 = -5;
             else
                     measure2 = p3-v2;
            
             if((timeSinceLastTest < 0) || (v3 < 0) || (p4 < 0))
                 measure3 = -5;
                 else
                     measure3 = p4-v3;
            
             if((timeSinceLastTest < 0) || (v4 < 0) || (p5 < 0))
                 measure4 = -5;
             else
                     measure4 = p5-v4;
            
             if((timeSinceLastTest < 0) || (v5 < 0) || (p6 < 0))
                 measure5 = -5;
             else
                     measure5 = p6-v5;
                        
            if((timeSinceLastTest < 0) || (v6 < 0) || (p7 < 0))
                 measure6 = -5;
            else                    
                 measure6 = p7-v6;
          
            if((timeSinceLastTest < 0) || (v7 < 0) || (p8 < 0))
                 measure7 = -5;
            else                    
                 measure7 = p8-v7;
            
             if((timeSinceLastTest < 0) || (v8 < 0) || (p9 < 0))
                 measure8 = -5;
            else                    
                 measure8 = p9-v8;
             
             if((timeSinceLastTest < 0) || (v9 < 0) || (p10 < 0))
                 measure9 = -5;
            else                    
                 measure9 = p10-v9;
                
             if((timeSinceLastTest < 0) || (v10 < 0) || (p11 < 0))
                 measure10 = -5;
            else                    
                 measure10 = p11-v10;
              
                            
            // Only measure2, the received bytes, is converted to megabytes, and only when positive,
            // so -5 and zero pass through unchanged; measure1 is a packet count.
            if(measure2 > 0)   
                measure2 = measure2/bytesToMB;
            
            
            // Must be stored in the same p2 to p11 order that v1 to v10 are read from, or the next
            // deltas would pair unrelated counters.
            prevValueList = new ArrayList();
            
            prevValueList.add(new Double(p2));
            prevValueList.add(new Double(p3));  
            prevValueList.add(new Double(p4));
            prevValueList.add(new Double(p5));
            prevValueList.add(new Double(p6));
            prevValueList.add(new Double(p7));
            prevValueList.add(new Double(p8));
            prevValueList.add(new Double(p9));
            prevValueList.add(new Double(p10));
            prevValueList.add(new Double(p11));
           
            // The output order is positional: raw p1 first, then the ten deltas, then raw p12 to
            // p25.
            ArrayList finalMeasures = new ArrayList();
            finalMeasures.add(new Double(p1));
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
            finalMeasures.add(new Double(p12));
            finalMeasures.add(new Double(p13));
            finalMeasures.add(new Double(p14));
            finalMeasures.add(new Double(p15));
            finalMeasures.add(new Double(p16));
            finalMeasures.add(new Double(p17));
            finalMeasures.add(new Double(p18));
            finalMeasures.add(new Double(p19));
            finalMeasures.add(new Double(p20));
            finalMeasures.add(new Double(p21));
            finalMeasures.add(new Double(p22));
            finalMeasures.add(new Double(p23));
            finalMeasures.add(new Double(p24));
            finalMeasures.add(new Double(p25));
            
             
            addNewMeasure(finalMeasures);
            
          
        }catch(Exception e){
            System.out.println("[CtxNsIcmpTest] Exception occured while calling the computeMeasures method "+e);
            logToErrorFile("ERROR","CtxNsIcmpTest",EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();  
        }
    } 
}
