/*
 * Sorts one log row against configured regular expressions and, when the row fits, turns it into a
 * formatted message with a severity, custom slot values, a timestamp and a duplicate key.
 * getLogPrintfLine reads all of its pattern lists and lookup tables from one shared parameter
 * Hashtable. It tries discard patterns first, then base patterns, then per-class subclass
 * patterns. It writes its results back into that same table and returns it, so the table is both
 * input and output, and values from one row remain for the next call unless they are overwritten.
 * printOut and printStackLine supply console lines prefixed with the reporting name and stack
 * traces as text for the debug paths.
 */
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogMatchHelper extends EgTest {

 /**
  * Set at the start of each getLogPrintfLine call from the "reportingName" parameter. printOut and
  * the error-file names use it as a prefix, so it stays empty until the first call.
  */
 String reportingName = "";
 /**
  * A 12-hour clock with an AM/PM marker, used only for the console timestamps printed by printOut.
  */
 private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
 private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
 /**
  * A 24-hour format for the Date and Time results. getLogPrintfLine splits the formatted text at
  * its single space, giving the dd/MM/yy part as Date and the HH:mm:ss part as Time.
  */
 private static String myDateFormat = "dd/MM/yy HH:mm:ss";
 private static SimpleDateFormat sdf = new SimpleDateFormat(myDateFormat);
   /**
    * Returns the same htLogParameters table with this row's results added. It returns null when an
    * exception escapes or when a "$n" placeholder in a custom slot points past the captured
    * groups. The caller must supply parallel lists: DiscardList with PatternAPIDiscardClassList,
    * BaseClassList with PatternAPIBaseClassList, and ClassNameList with PatternAPISubClassList,
    * SeverityList and PrintfList. Index i of one list belongs with index i of its partners.
    */
   Hashtable getLogPrintfLine(String strRow, Hashtable htLogParameters, boolean debug) {
      long methodStartTime = System.currentTimeMillis();
      ArrayList alSubclassPattern = new ArrayList();
      ArrayList alBaseclassPattern = new ArrayList();
      ArrayList alDiscardPattern = new ArrayList();
      ArrayList alFormatClassList = new ArrayList();
      ArrayList alSeverityList = new ArrayList();
      ArrayList alPrintfList = new ArrayList();
      ArrayList arrayList = new ArrayList();
      ArrayList alBaseclassList = new ArrayList();
      ArrayList alDiscardList = new ArrayList();
      ArrayList alClassList = new ArrayList();
      ArrayList alDuplicateKey = new ArrayList();
      Hashtable htVariableList = null;
      Hashtable htCustomSlot = null;
      Hashtable htKeyAttribute = null;
      String strFmtLine = "";
      String strSubsVal = "";
      String strKey = "";
      boolean blnDiscardFlag = false;
      boolean blnBaseclassMatchFlag = false;
      // The base loop and the class loop both use i. The class loop compares it with the last
      // index to decide whether an unmatched row is discarded.
      int i = 0;
      boolean blnSubclassMatcherFlag = false;
      int subclassColumnCount = 0;
      try {
         if (debug) {
            printOut("getLogPrintfLine method started ");
         }
         // Each lookup below casts without a check, so every key must hold the stated type. A
         // missing list throws when first used, and the outer catch then returns null.
         reportingName = (String) htLogParameters.get("reportingName");
         alSubclassPattern = (ArrayList) htLogParameters.get("PatternAPISubClassList");
         alBaseclassPattern = (ArrayList) htLogParameters.get("PatternAPIBaseClassList");
         alDiscardPattern = (ArrayList) htLogParameters.get("PatternAPIDiscardClassList");
         alBaseclassList = (ArrayList) htLogParameters.get("BaseClassList");
         alDiscardList = (ArrayList) htLogParameters.get("DiscardList");
         alClassList = (ArrayList) htLogParameters.get("ClassNameList");
         alFormatClassList = (ArrayList) htLogParameters.get("FormatClassList");
         alSeverityList = (ArrayList) htLogParameters.get("SeverityList");
         alPrintfList = (ArrayList) htLogParameters.get("PrintfList");
         htVariableList = (Hashtable) htLogParameters.get("VariableList");
         htCustomSlot = (Hashtable) htLogParameters.get("CustomSlotList");
         htKeyAttribute = (Hashtable) htLogParameters.get("KeyAttributesList");
         alDuplicateKey = (ArrayList) htLogParameters.get("DuplicateKey");
         // Unboxing means SubClassFlag must be present. A missing value throws here, and the
         // method returns null.
         boolean subClassFlag = (Boolean) htLogParameters.get("SubClassFlag");
         String strLogParsePrintfLine = "";
         String strLogKeyVal = "";
         ArrayList alCustomSlot = new ArrayList();
         // Collects the last "#"-separated part of each custom slot key, which is the slot name
         // such as "CustomSlot3". Keys take the form "base#key" or "base#class#key", so one slot
         // name can appear several times, and Hashtable enumeration gives no fixed order.
         if (htCustomSlot != null && htCustomSlot.size() > 0) {
            Hashtable hashTable = htCustomSlot;
            Enumeration e = hashTable.keys();
            while (e.hasMoreElements()) {
               String strFormatClass = (String) e.nextElement();
               if (strFormatClass != null && strFormatClass.length() > 0) {
                  alCustomSlot.add(strFormatClass.substring(strFormatClass.lastIndexOf("#") + 1));
                  if ((strFormatClass.substring(strFormatClass.lastIndexOf("#") + 1)).length() > 0 && strFormatClass.substring(strFormatClass.lastIndexOf("#") + 1).endsWith("1")) {
                     strFormatClass.substring(0, strFormatClass.substring(strFormatClass.lastIndexOf("#") + 1).length() - 1);
                  }
               }
            }
         }
         // Only the previous row's formatted line is removed. Other result keys, such as Severity,
         // DupKeyVal or DiscardInvalidLogLine, stay from earlier calls until this call writes them
         // again.
         if (htLogParameters.get("LogParsePrintfLine") != null) {
            htLogParameters.remove("LogParsePrintfLine");
         }
         // Discard patterns are tried in list order, and the first match stops the loop. matches()
         // requires the whole row to fit the pattern, not just a substring.
         for (int j = 0; j < alDiscardList.size(); j++) {
            String strDiscardClassName = (String) alDiscardList.get(j);
            Matcher matcher = (Matcher) ((Pattern) alDiscardPattern.get(j)).matcher(strRow);

            if (debug)
               printOut("Discard matcher API matches method started");

            long temp = System.currentTimeMillis();
            blnDiscardFlag = matcher.matches();

            if (debug)
               printOut("Discard matcher API matches method took " + (System.currentTimeMillis()
                     - temp) + "ms.");

            if (blnDiscardFlag) {
               if (debug) {
                  printOut("Discard format match,format:" + strDiscardClassName + ",Row:" + strRow);
               }
               break;
            }
         }
         // A discarded row is flagged and counted. DiscardFormatFlagCount starts at 1.0 and grows
         // by one per discarded row. Nothing else runs for such a row: the base loop and the class
         // loop both test the flags, so the method falls through to its final return.
         if (blnDiscardFlag) {
            htLogParameters.put("DiscardInvalidLogLine", "true");
            if (htLogParameters != null && htLogParameters.get("DiscardFormatFlagCount") == null) {
               htLogParameters.put("DiscardFormatFlagCount", new Double(1.0));
            } else if (htLogParameters != null && htLogParameters.get("DiscardFormatFlagCount") != null) {
               double countValue = (Double) htLogParameters.get("DiscardFormatFlagCount");
               countValue = countValue + 1;
               htLogParameters.put("DiscardFormatFlagCount", new Double(countValue));
            }
         }

         // Stops at the first base pattern that matches the whole row. BaseClassList entries have
         // the form "entity#format", and the text after the first "#" appears only in the debug
         // message.
         for (i = 0; i < alBaseclassList.size() && !blnDiscardFlag && !blnBaseclassMatchFlag; i++) {

            String strBaseClassName1 = (String) alBaseclassList.get(i);
            String strEntityName = strBaseClassName1.substring(0, strBaseClassName1.indexOf("#"));
            String strFormatClass1 = strBaseClassName1.substring(strBaseClassName1.indexOf("#") + 1);
            Matcher matcher = (Matcher) ((Pattern) alBaseclassPattern.get(i)).matcher(strRow);
            if (debug) {
               printOut("Baseclass matcher API matches method started");
            }
            long temp = System.currentTimeMillis();
            blnBaseclassMatchFlag = matcher.matches();

            if (debug) {
               printOut("Baseclass matcher API matches method took "
                     + (System.currentTimeMillis() - temp) + "ms.");
            }

            if (blnBaseclassMatchFlag) {
               if (debug) {
                  printOut("Base format match,format:" + strFormatClass1 + ",Row:" + strRow);
               }
            }
         }
         // When SubClassFlag is set, the base pattern result is ignored and subclass matching
         // runs for every row that no discard pattern took.
         if (subClassFlag && !blnDiscardFlag) {
            blnBaseclassMatchFlag = true;
         }
         // A row that no discard pattern and no base pattern matched is flagged and counted the
         // same way, and the method returns at once.
         if (!blnDiscardFlag && !blnBaseclassMatchFlag) {
            if (debug) {
               printOut("Base and Discard format not match,send Row line:" + strRow);
            }
            htLogParameters.put("DiscardInvalidLogLine", "true");
            if (htLogParameters != null && htLogParameters.get("DiscardFormatFlagCount") == null) {
               htLogParameters.put("DiscardFormatFlagCount", new Double(1.0));
            } else if (htLogParameters != null && htLogParameters.get("DiscardFormatFlagCount") != null) {
               double countValue = (Double) htLogParameters.get("DiscardFormatFlagCount");
               countValue = countValue + 1;
               htLogParameters.put("DiscardFormatFlagCount", new Double(countValue));
            }
            if (debug) {
               printOut("getLogPrintfLine method took "
                     + (System.currentTimeMillis() - methodStartTime) + "ms.");
            }
            return htLogParameters;
         }
         // Walks the class list by index i, where each entry is "base#class". The same i picks the
         // severity, the printf definition and the subclass pattern from their lists. A missing or
         // null entry gives an empty string or no pattern.
         for (i = 0; i < alClassList.size() && blnBaseclassMatchFlag; i++) {

            String strClassFullName = (String) alClassList.get(i);
            String strClassName1 = "";
            // Without a "#", the class part stays empty and the whole entry serves as the base
            // name for the lookups below.
            if (strClassFullName.contains("#")) {
               strClassName1 = strClassFullName.substring(strClassFullName.indexOf("#") + 1);
            }
            String strBaseClassName2 = (String) alClassList.get(i);
            if (strBaseClassName2.contains("#")) {
               strBaseClassName2 = strClassFullName.substring(0, strClassFullName.indexOf("#"));
            }
            String strSeverity2 = "";
            if (alSeverityList.size() >= i + 1 && alSeverityList.get(i) != null) {
               strSeverity2 = (String) alSeverityList.get(i);
            }
            String strPrintfValue2 = "";
            if (alPrintfList.size() >= i + 1 && alPrintfList.get(i) != null) {
               strPrintfValue2 = (String) alPrintfList.get(i);
            }
            Pattern Pattern = null;
            if (alSubclassPattern.size() >= i + 1 && alSubclassPattern.get(i) != null) {
               Pattern = (Pattern) alSubclassPattern.get(i);
            }
            Matcher matcher = null;
            if (Pattern != null) {
               matcher = (Matcher) Pattern.matcher(strRow);
            }
            if (debug) {
               printOut("subclass matcher API matches method started");
            }
            long temp = System.currentTimeMillis();
            boolean blnSubclassMatchFlag = matcher.matches();
            if (debug) {
               printOut(blnSubclassMatchFlag + " subclass matcher API matches method took "
                     + (System.currentTimeMillis() - temp) + "ms.");
            }

            // On the first subclass match, groups 1 to groupCount are copied in order into
            // arrayList, so the value of group n sits at index n-1. Every "$n" and every numeric
            // variable index later relies on that offset.
            if (blnSubclassMatchFlag) {
               blnSubclassMatcherFlag = true;
               if (debug) {
                  printOut("subclass matcher API groupcount method started");
               }
               temp = System.currentTimeMillis();
               subclassColumnCount = matcher.groupCount();
               if (debug) {
                  printOut(blnSubclassMatchFlag + " subclass matcher API groupcount method took "
                        + (System.currentTimeMillis() - temp) + "ms.");
               }
               if (debug) {
                  printOut("subclass matcher API group list method started");
               }
               // A fresh list for each match, so groups captured for an earlier class entry never
               // mix into this one.
               arrayList = new ArrayList();
               temp = System.currentTimeMillis();
               for (int m = 1; m <= subclassColumnCount; m++) {
                  arrayList.add(matcher.group(m));
               }
               if (debug) {
                  printOut(blnSubclassMatchFlag + " subclass matcher API group list method took "
                        + (System.currentTimeMillis() - temp) + "ms.");
               }
               // Printed on every match, whether or not debug is set.
               printOut("arrVarList:" + arrayList);
               ArrayList arrCustomList = new ArrayList();
               // Ten custom slots, each defaulting to "-". A slot key ending in number n fills
               // index n-1.
               for (int k = 1; k <= 10; k++) {
                  arrCustomList.add("-");
               }
               String strKey1 = "";
               int k = 0;
               // one custom slot key per pass; after the last key the parsed line is built
               while (true) {
                  boolean flag1 = true;
                  boolean flag = true;
                  // Tests whether a k-th slot name exists. The IndexOutOfBoundsException clears
                  // flag, which happens once, on the pass after the last name.
                  try {
                     alCustomSlot.get(k);
                  } catch (Exception e) {
                     flag = false;
                  }
                  if (alCustomSlot != null && alCustomSlot.size() > 0 && flag) {
                     strKey = "";
                     // Spaces are stripped from the slot name before it is used as a lookup key.
                     strKey1 = ((String) alCustomSlot.get(k)).replace(" ", "");
                  }
                  if ((strKey1 == null || strKey1.length() <= 0) && (!flag)) {
                     strKey1 = "CustomSlot";
                  }
                  k = k + 1;
                  // With n slot names, passes 1 to n fill slots and pass n+1 enters this block, so
                  // every slot is set before its value is resolved. The block ends the loop in one
                  // of three ways: it returns the table, it returns null, or it breaks after an
                  // error.
                  if (k == (alCustomSlot.size() + 1)) {
                     if (debug) {
                        printOut("arrCustomList:" + arrCustomList);
                     }
                     // A severity of the form "$n" is replaced by group n in upper case. For
                     // example, "$2" with groups ["x", "warn"] gives "WARN". Each new value is
                     // added once to SeverityUniqueList, which is created on first use.
                     if (strSeverity2 != null
                           && strSeverity2.length() > 0
                           && strSeverity2.contains("$")) {
                        String str = strSeverity2.substring(strSeverity2.indexOf("$") + 1);
                        int index = -1;
                        // Only digits after the "$" count. Anything else, or "$0", leaves index at
                        // -1 and the severity text unchanged.
                        if (str != null && str.length() > 0 && str.matches("[0-9]+")) {
                           index = Integer.parseInt(str) - 1;
                        }
                        if (index >= 0) {
                           // A group number beyond the captured count throws here, and the outer
                           // catch returns null.
                           strSeverity2 = ((String) arrayList.get(index)).toUpperCase();
                           ArrayList arrSeverityList = null;
                           if (htLogParameters != null
                              && htLogParameters.get("SeverityUniqueList") != null) {
                              arrSeverityList = (ArrayList) htLogParameters.get("SeverityUniqueList");
                           } else {
                              arrSeverityList = new ArrayList();
                           }
                           if (arrSeverityList.size() == 0) {
                              arrSeverityList.add(strSeverity2);
                           } else if (!arrSeverityList.contains(strSeverity2)) {
                              arrSeverityList.add(strSeverity2);
                           }
                           htLogParameters.put("SeverityUniqueList", arrSeverityList);
                        }
                     }
                     // Resolves each slot value. "$n" takes group n, so "$3" becomes the third
                     // group. A value containing a space keeps only the text after the first
                     // space, so "host server1" becomes "server1". Other values, including the "-"
                     // default, stay as they are.
                     for (int l = 0; l < arrCustomList.size(); l++) {
                        String strCustomValue = (String) arrCustomList.get(l);
                        String strCustomValue2 = "";
                        if (strCustomValue != null && strCustomValue.length() > 0
                           && strCustomValue.contains("$")) {
                           String str = strCustomValue.substring(strCustomValue.indexOf("$") + 1);
                           int index = -1;
                           if (str != null && str.length() > 0 && str.matches("[0-9]+")) {
                              index = Integer.parseInt(str) - 1;
                           }
                           if (index >= 0) {
                              // A group number beyond the captured count throws here. The mismatch
                              // is logged and the whole call returns null.
                              try {
                                 arrCustomList.set(l, (String) arrayList.get(index));
                              } catch (Exception e) {
                                 if (debug) {
                                    printOut("Regex format and placeholder counts are mismatched, error path is "
                                          + printStackLine(e));
                                    printOut("getLogPrintfLine method took "
                                          + (System.currentTimeMillis() - methodStartTime) + "ms.");
                                 }

                                 logToErrorFile("ERROR",
                                    "Regex format and placeholder counts are mismatched", e
                                    .getMessage());
                                 return null;
                              }
                           }
                        } else if (strCustomValue != null && strCustomValue.length() > 0
                           && strCustomValue.contains(" ")) {
                           strCustomValue2 = strCustomValue.substring(0, strCustomValue.indexOf(" "));
                           arrCustomList.set(l, strCustomValue.substring(strCustomValue.indexOf(
                              " ") + 1));
                        }
                     }
                     if (debug) {
                        printOut("arrCustomList after substitute variables:" + arrCustomList);
                     }
                     // Date and Time come from the clock at parsing time, not from a time written
                     // in the row.
                     java.util.Date currentDate = new java.util.Date(System.currentTimeMillis());
                     String strDate = "";
                     String strTime = "";
                     String strDateTime = sdf.format(currentDate);
                     strDate = strDateTime.substring(0, strDateTime.indexOf(" "));
                     strTime = strDateTime.substring(strDateTime.indexOf(" ") + 1);
                     int index = -1;
                     int strIndex = -1;
                     String str = "";
                     strFmtLine = "";
                     ArrayList arrVariableValueList = new ArrayList();
                     // The printf definition is comma-separated. The first token is a
                     // String.format pattern and each later token names a variable, so the pattern
                     // itself can't contain a comma. Tokens are trimmed.
                     StringTokenizer st = new StringTokenizer(strPrintfValue2, ",");
                     int m = 0;
                     while (st.hasMoreTokens()) {
                        str = st.nextToken().trim();
                        String strStr = "";
                        strSubsVal = "";
                        if (m == 0) {
                           strFmtLine = str;
                           m = m + 1;
                        } else {
                           int varIndex = -1;
                           if (str != null && str.length() > 0) {
                              strStr = str.toUpperCase();
                           }

                           // Variable names are upper-cased and looked up first as "base#NAME",
                           // then as "base#class#NAME". A numeric value n selects group n-1. For
                           // example, "Login %s from %s, USER, HOST" with base#USER = "1",
                           // base#HOST = "3" and groups ["alice", "x", "node7"] gives "Login alice
                           // from node7".
                           if (htVariableList.get(strBaseClassName2 + "#" + strStr) != null) {
                              String str1 = (String) htVariableList.get(strBaseClassName2 + "#" + strStr);
                              if (str1 != null && str1.length() > 0 && str1.matches("[0-9]+")
                                 && Integer.parseInt(str1) >= 0) {
                                 varIndex = Integer.parseInt(str1) - 1;
                              }
                           } else if (htVariableList.get(strBaseClassName2 + "#" + strClassName1 + "#" + strStr) != null) {
                              String str1 = (String) htVariableList.get(strBaseClassName2 + "#" + strClassName1 + "#" + strStr);
                              if (str1 != null && str1.length() > 0 && str1.matches("[0-9]+")
                                 && Integer.parseInt(str1) >= 0) {
                                 varIndex = Integer.parseInt(str1) - 1;
                              }
                           }
                           // An index past the captured groups throws on get, and the outer catch
                           // returns null. An unresolved variable becomes "-", so the argument
                           // count still fits the pattern. Its warning goes to the error file only
                           // in debug mode, and only once per class and printf pair, as recorded
                           // in ErrorLogList.
                           if (varIndex >= 0) {
                              arrVariableValueList.add(arrayList.get(varIndex));
                           } else {
                              Hashtable htErrorLogList = (Hashtable) htLogParameters.get("ErrorLogList");
                              if (htErrorLogList == null) {
                                 htErrorLogList = new Hashtable();
                              }
                              printOut("LogMatchHelper getLogPrintfLine method, Printf variable and placeholder variable might be different, so substitute value as empty,Class Name:"
                                          + strClassName1 + ",Fmt line:" + strPrintfValue2);
                              if (debug
                                         && htErrorLogList != null
                                                    && htErrorLogList.size() >= 0
                                                    && htErrorLogList.get(strClassName1
                                                             + "#" + strPrintfValue2) == null) {
                                 logToErrorFile("REGEX_LOG_MON_WARNING", reportingName + "_" + entity,
                                    "Printf variable and placeholder variable might be different, so substitute value as empty,Class Name:"
                                          + strClassName1 + ",Fmt line:" + strPrintfValue2);
                                          htErrorLogList.put(strClassName1 + "#" + strPrintfValue2,
                                    strClassName1);
                                          htLogParameters.put("ErrorLogList", htErrorLogList);
                              }
                              arrVariableValueList.add("-");
                           }
                        }
                     }
                     try {
                        String strDupKeyVal = "";
                        // String.format throws when the arguments can't fill the pattern, for
                        // example text given for a %d. That error lands in the catch below.
                        strSubsVal = String.format(strFmtLine, arrVariableValueList.toArray());
                        printOut("strSubsVal: " + strSubsVal);
                        // For each duplicate-key name, a key attribute is looked up as
                        // "base#class#NAME" first, then as "base#NAME". The pieces found for all
                        // names are joined with "~!~" into DupKeyVal.
                        for (int j1 = 0; j1 < alDuplicateKey.size(); j1++) {
                           String strSplitKey = (String) alDuplicateKey.get(j1);
                           if (htKeyAttribute != null
                                 && (htKeyAttribute.get(strBaseClassName2 + "#" + strClassName1
                                    + "#" + strSplitKey) != null
                                    || htKeyAttribute.get(strBaseClassName2 + "#" + strSplitKey) != null)) {
                              String strCustSlotKeyAttribute = "";
                              String strKey11 = "";
                              String strKey2 = "";
                              String strStr = "";
                              if (htKeyAttribute.get(strBaseClassName2 + "#" + strClassName1 + "#"
                                    + strSplitKey) != null) {
                                 strCustSlotKeyAttribute = (String) htKeyAttribute.get(
                                    strBaseClassName2 + "#" + strClassName1 + "#" + strSplitKey);
                                 String str2 = "";
                                 String strThirdToken = "";
                                 String strStr1 = "";
                                 int n = 0;
                                 // The attribute is a space-separated list. Any token other than
                                 // the second that names a variable is resolved to that variable's
                                 // group value. A third token that is not a variable is kept as
                                 // the third token.
                                 StringTokenizer st1 = new StringTokenizer(strCustSlotKeyAttribute,
                                    " ");
                                 while (st1.hasMoreTokens()) {
                                    String strToken = st1.nextToken();
                                    n = n + 1;
                                    if (strToken != null && strToken.length() > 0) {
                                       strStr1 = strToken.toUpperCase();
                                    }
                                    if (n != 2 && htVariableList != null
                                                          && htVariableList.get(
                                                             strBaseClassName2 + "#"
                                                                + strClassName1 + "#" + strStr1) != null) {
                                       str2 = (String) htVariableList.get(strBaseClassName2 + "#"
                                             + strClassName1 + "#" + strStr1);
                                       if (str2 != null && str2.length() > 0
                                                             && str2.matches("[0-9]+")
                                                             && Integer.parseInt(str2) >= 0) {
                                                                index = Integer.parseInt(str2) - 1;
                                       }
                                       if (arrayList != null && index >= 0
                                          && arrayList.size() > 0
                                          && arrayList.get(index) != null) {
                                          str2 = (String) arrayList.get(index);
                                       }
                                    } else if (n == 3) {
                                       strThirdToken = strStr1;
                                    }
                                 }
                                 // An attribute containing "$" is rebuilt from three parts: the
                                 // text before "$", the resolved value with spaces changed to
                                 // underscores, and the third token. For example, "USER $1 X" with
                                 // USER mapped to group value "alice smith" becomes "USER
                                 // alice_smith X". If no value was resolved, only the text before
                                 // "$" and one space remain.
                                 if (strCustSlotKeyAttribute != null
                                    && strCustSlotKeyAttribute.length() > 0
                                    && strCustSlotKeyAttribute.contains("$")) {
                                    strKey11 = strCustSlotKeyAttribute.substring(0,
                                       strCustSlotKeyAttribute.indexOf("$")).trim();
                                    strCustSlotKeyAttribute = strKey11 + " ";
                                    if (str2 != null && str2.length() > 0) {
                                       strKey2 = str2.trim().replaceAll(" ", "_");
                                       strCustSlotKeyAttribute = strCustSlotKeyAttribute + strKey2;
                                       strCustSlotKeyAttribute = strCustSlotKeyAttribute + " " + strThirdToken;
                                    }
                                 }
                              } else if (htKeyAttribute.get(strBaseClassName2 + "#" + strSplitKey) != null) {
                                 strCustSlotKeyAttribute = (String) htKeyAttribute.get(strBaseClassName2
                                       + "#" + strSplitKey);
                                 String str2 = "";
                                 String strThirdToken = "";
                                 int n = 0;
                                 StringTokenizer st1 = new StringTokenizer(strCustSlotKeyAttribute,
                                    " ");
                                 while (st1.hasMoreTokens()) {
                                    String strToken = st1.nextToken();
                                    n = n + 1;
                                    if (strToken != null && strToken.length() > 0) {
                                       strStr = strToken.toUpperCase();
                                    }
                                    if (n != 2 && htVariableList != null
                                                          && htVariableList.get(
                                                             strBaseClassName2 + "#"
                                                                + strStr) != null) {
                                       str2 = (String) htVariableList.get(strBaseClassName2 + "#"
                                             + strStr);
                                       if (str2 != null && str2.length() > 0
                                                             && str2.matches("[0-9]+")
                                                             && Integer.parseInt(str2) >= 0) {
                                                                index = Integer.parseInt(str2) - 1;
                                       }
                                       if (arrayList != null && index >= 0
                                          && arrayList.size() > 0
                                          && arrayList.get(index) != null) {
                                          str2 = (String) arrayList.get(index);
                                       }
                                    } else if (n == 3) {
                                       strThirdToken = strStr;
                                    }
                                 }
                                 // The generic "base#NAME" attribute is rebuilt by the same rule
                                 // as the class-specific one above.
                                 if (strCustSlotKeyAttribute != null
                                    && strCustSlotKeyAttribute.length() > 0
                                    && strCustSlotKeyAttribute.contains("$")) {
                                    strKey11 = strCustSlotKeyAttribute.substring(0,
                                       strCustSlotKeyAttribute.indexOf("$")).trim();
                                    strCustSlotKeyAttribute = strKey11 + " ";
                                    if (str2 != null && str2.length() > 0) {
                                       strKey2 = str2.trim().replaceAll(" ", "_");
                                       strCustSlotKeyAttribute = strCustSlotKeyAttribute + strKey2;
                                       strCustSlotKeyAttribute = strCustSlotKeyAttribute + " " + strThirdToken;
                                    }
                                 }
                              }
                              // The second token joins the key when the upper-cased attribute
                              // contains the key name and does not contain "PRINTF". When it does
                              // contain "PRINTF", the third position adds the whole formatted line
                              // instead and scanning stops. So "USER alice_smith X" adds
                              // "alice_smith", and "USER alice_smith PRINTF" adds the formatted
                              // line.
                              int k1 = 0;
                              StringTokenizer st1 = new StringTokenizer(strCustSlotKeyAttribute, " ");
                              String strStr1 = strCustSlotKeyAttribute.toUpperCase();
                              while (st1.hasMoreTokens()) {
                                 String str2 = st1.nextToken();
                                 k1 = k1 + 1;
                                 if (k1 == 2) {
                                    if (strStr1.contains(strSplitKey.toUpperCase()) && strStr1 != null
                                       && strStr1.length() > 0 && !strStr1.contains("PRINTF")) {
                                       if (!strDupKeyVal.equals("")) {
                                          strDupKeyVal = strDupKeyVal + "~!~" + str2;
                                       } else if (strDupKeyVal.equals("")) {
                                          strDupKeyVal = str2;
                                       }
                                    }
                                 } else if (k1 == 3 && strStr1 != null && strStr1.length() > 0
                                    && strStr1.contains("PRINTF")) {
                                    if (!strDupKeyVal.equals("")) {
                                       strDupKeyVal = strDupKeyVal + "~!~" + strSubsVal;
                                    } else if (strDupKeyVal.equals("")) {
                                       strDupKeyVal = strSubsVal;
                                    }
                                    break;
                                 }
                              }
                           }
                        }
                        if (strDupKeyVal != null && strDupKeyVal.length() > 0) {
                           if (debug) {
                              printOut("strDupKeyVal: " + strDupKeyVal);
                           }
                        }
                        if (debug) {
                           printOut("strSeverity: " + strSeverity2);
                        }
                        // The results for a matched row go into the shared table under fixed keys
                        // for the caller to read.
                        htLogParameters.put("Severity", strSeverity2);
                        htLogParameters.put("CustomSlotArrayList", arrCustomList);
                        htLogParameters.put("Date", strDate);
                        htLogParameters.put("Time", strTime);
                        htLogParameters.put("DupKeyVal", strDupKeyVal);
                        htLogParameters.put("LogParsePrintfLine", strSubsVal);

                        if (debug) {
                           printOut("getLogPrintfLine method took "
                              + (System.currentTimeMillis() - methodStartTime) + "ms.");
                        }
                        return htLogParameters;
                     } catch (Exception e) {
                        if (debug) {
                           printOut("LogMatchHelper getLogPrintfLine method, error path is "
                                 + printStackLine(e));
                           printOut("getLogPrintfLine method took "
                              + (System.currentTimeMillis() - methodStartTime) + "ms.");
                        }
                        logToErrorFile("ERROR", "LogMatchHelper getLogPrintfLine method, Exception: ", e
                              .getMessage());
                        break;
                     }
                  }
                  // Custom slot values are looked up as "base#class#key", then as "base#key". The
                  // key's number n selects index n-1. For example "CustomSlot3" fills index 2 and
                  // "CustomSlot10" fills index 9.
                  if (htCustomSlot != null
                     && htCustomSlot.get(strBaseClassName2 + "#" + strClassName1 + "#" + strKey1) != null) {
                     String strCustomSlotValue = (String) htCustomSlot.get(strBaseClassName2 + "#"
                           + strClassName1 + "#" + strKey1);
                     int index = -1;
                     if (strKey1 != null && strKey1.length() > 0) {
                        // Non-digits are removed from the slot name, so only its digits pick the
                        // index. A number of 0 or above 10 makes set throw, and the outer catch
                        // returns null.
                        String str = strKey1.replaceAll("[^0-9]", "");
                        if (str != null && str.length() > 0 && str.matches("[0-9]+")
                           && Integer.parseInt(str) >= 0) {
                           index = Integer.parseInt(str) - 1;
                           arrCustomList.set(index, strCustomSlotValue);
                        }
                     }
                  } else if (htCustomSlot != null
                     && htCustomSlot.get(strBaseClassName2 + "#" + strKey1) != null) {
                     String strCustomSlotValue = (String) htCustomSlot.get(strBaseClassName2 + "#"
                           + strKey1);
                     int index = -1;
                     if (strKey1 != null && strKey1.length() > 0) {
                        String str = strKey1.replaceAll("[^0-9]", "");
                        if (str != null && str.length() > 0 && str.matches("[0-9]+")
                           && Integer.parseInt(str) >= 0) {
                           index = Integer.parseInt(str) - 1;
                           arrCustomList.set(index, strCustomSlotValue);
                        }
                     }
                  }
               }
            } else if (!blnSubclassMatchFlag && !blnSubclassMatcherFlag) {
               if (alClassList.size() > 0 && alClassList.size() - 1 == i) {
                  if (debug) {
                     printOut("Subclass format not match,send Row line:" + strRow);
                  }
                  // no subclass patterns matched and it is last pattern of class list
                  // then discard current row
                  htLogParameters.put("DiscardInvalidLogLine", "true");
                  if (htLogParameters != null && htLogParameters.get("DiscardFormatFlagCount") == null) {
                     htLogParameters.put("DiscardFormatFlagCount", new Double(1.0));
                  } else if (htLogParameters != null && htLogParameters.get("DiscardFormatFlagCount") != null) {
                     double countValue = (Double) htLogParameters.get("DiscardFormatFlagCount");
                     countValue = countValue + 1;
                     htLogParameters.put("DiscardFormatFlagCount", new Double(countValue));
                  }
                  if (debug) {
                     printOut("getLogPrintfLine method took "
                        + (System.currentTimeMillis() - methodStartTime) + "ms.");
                  }
                  return htLogParameters;
               }
            }
         }
         // Reached when a discard pattern took the row, when the class list is empty, or after a
         // format error on the later entries. The table then holds only what earlier steps wrote.
         if (debug) {
            printOut("getLogPrintfLine method took "
               + (System.currentTimeMillis() - methodStartTime) + "ms.");
         }
         return htLogParameters;
      } catch (Exception e) {
         if (debug) {
            printOut("getLogPrintfLine: " + printStackLine(e));
            printOut("getLogPrintfLine method took "
               + (System.currentTimeMillis() - methodStartTime) + "ms.");
         }
         logToErrorFile("ERROR", reportingName + "_LogMatchHelper", "getLogPrintfLine Expection :"
               + e.getMessage());
         return null;
      }
   }

   /**
    * Writes one console line prefixed with the reporting name and a 12-hour timestamp with an
    * AM/PM marker.
    */
   public void printOut(String strMessage) {
      System.out.println(" >> " + reportingName + ". LogMatchHelper : [ " + mySDF.format(new Date()) + " ] : >> " + strMessage);
   }

   /**
    * Returns the full stack trace of x as text, as printStackTrace writes it, or null if writing
    * it fails.
    */
   public String printStackLine(Exception x) {
      try {
         StringWriter sWriter = new StringWriter();
         PrintWriter pWriter = new PrintWriter(sWriter);
         x.printStackTrace(pWriter);
         return sWriter.toString();
      } catch (Exception e) {
         printOut("printStackLine Exception: " + e.getMessage());
         return null;
      }
   }

}
