/*
 * Compares the shell resource limits reported by a check result against the expected limits and
 * records the ones to change in two existing key=value files. fixShellLimits validates the two
 * paths in outfiles and the result. For each result detail it then parses labelled values out of
 * the expected and actual text, using ULIMIT_PROPERTY, RECOMMENDED_LIMITS and SHELL_PROPERTY as
 * parallel arrays indexed by the same limit. Each out-of-range limit becomes a KEY="value" entry,
 * followed by an INSTALL_USER entry. The enable file then gets SET_SHELL_LIMITS="true" and the
 * response file gets every entry, each file being read fully, edited in memory and rewritten by
 * writeToFile.
 */
package oracle.sysman.prov.fixup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipcf.OipcfExecuteFixUpRuleException;
import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

public class ShellLimitFixes
{

  public static final String EQUALS = "=";

  public static final String APOSTROPHE = "\"";

  /**
   * Holds the expected limit for each ULIMIT_PROPERTY index, with MB values scaled to KB. The
   * array is static and shared across calls, and fixShellLimits overwrites slot i whenever the
   * expected text carries label i.
   */
  public static final int RECOMMENDED_LIMITS[] =
  { 0, 0, 0, 0, 0, 0};

  public static final String SET_SHELL_LIMITS = "SET_SHELL_LIMITS";

  public static final String ENABLE_STRING = "\"true\"";
  

  public static final String ULIMIT_ERROR_HARDLIMIT_PROCESS = "Maxproc HardLimit Value ";

  public static final String ULIMIT_ERROR_HARDLIMIT_FILES = "Descriptor HardLimit Value ";

  public static final String ULIMIT_ERROR_HARDLIMIT_STACK = "Stack HardLimit Value ";

  public static final String ULIMIT_ERROR_SOFTLIMIT_PROCESS = "Maxproc SoftLimit Value ";

  public static final String ULIMIT_ERROR_SOFTLIMIT_FILES = "Descriptor SoftLimit Value ";

  public static final String ULIMIT_ERROR_SOFTLIMIT_STACK = "Stack SoftLimit Value ";

  public static final String LIMIT_ERROR_PROCESS = "Limit on maximum number of processes for a single user: ";

  public static final String LIMIT_ERROR_FILES = "Limit on maximum number of open file descriptors: ";

  public static final String MAX_PROCESSES_HARDLIMIT = "MAX_PROCESSES_HARDLIMIT";

  public static final String MAX_PROCESSES_SOFTLIMIT = "MAX_PROCESSES_SOFTLIMIT";

  public static final String FILE_OPEN_MAX_HARDLIMIT = "FILE_OPEN_MAX_HARDLIMIT";

  public static final String FILE_OPEN_MAX_SOFTLIMIT = "FILE_OPEN_MAX_SOFTLIMIT";

  public static final String MAX_STACK_HARDLIMIT = "MAX_STACK_HARDLIMIT";

  public static final String MAX_STACK_SOFTLIMIT = "MAX_STACK_SOFTLIMIT";

  public static final String FAILED = "FAILED";

  public static final String UNITKB = "KB";

  public static final String UNITMB = "MB";

  /**
   * Marker in the expected text that turns a limit into an upper bound instead of a lower bound.
   */
  public static final String ATMOST = "ATMOST";



  /**
   * Labels searched for in the check text; a limit's value is the text after its label up to the
   * next newline. The order must match SHELL_PROPERTY and RECOMMENDED_LIMITS, because index i ties
   * a label to its stored limit and its response-file key.
   */
  public static final String[] ULIMIT_PROPERTY =
  { ULIMIT_ERROR_HARDLIMIT_PROCESS, ULIMIT_ERROR_HARDLIMIT_FILES, ULIMIT_ERROR_HARDLIMIT_STACK,
      ULIMIT_ERROR_SOFTLIMIT_PROCESS, ULIMIT_ERROR_SOFTLIMIT_FILES, ULIMIT_ERROR_SOFTLIMIT_STACK};

  public static final String[] LIMIT_PROPERTY =
  { LIMIT_ERROR_PROCESS, LIMIT_ERROR_FILES};

  /**
   * Response-file keys in the same order as ULIMIT_PROPERTY; for example, index 2 pairs Stack
   * HardLimit Value with MAX_STACK_HARDLIMIT.
   */
  public static final String[] SHELL_PROPERTY =
  { MAX_PROCESSES_HARDLIMIT, FILE_OPEN_MAX_HARDLIMIT, MAX_STACK_HARDLIMIT,
      MAX_PROCESSES_SOFTLIMIT, FILE_OPEN_MAX_SOFTLIMIT, MAX_STACK_SOFTLIMIT};



  /**
   * fixShellLimits
   * 
   * @arg1 RulesEngine OPIC rule engine object
   * @arg2 refhost Name of the reference host
   * @arg3 result Input: Check result set from a previous rule run
   * @arg4 outlist Input: The names of a response file and an ENABLE_FILE
   * @return Status of the fix up rule execution
   */
  public static OipcfFixUpResult fixShellLimits(OipcrIRulesEngine re, String refhost,
      OipcrIResult res, ArrayList outfiles)
  {

    // The outlist[0] is the response file for setting shell limits
    // The outlist[1] is the output file containing the variable SET_SHELL_LIMITS
    // It has the value true when SHELL Limit will be enabled, false otherwise.

    OipcfFixUpResult oFixUpResult = null;
    // outfiles must hold at least two paths: index 0 is the response file and index 1 the enable
    // file. Validation runs in the order response file exists (FIXUP-002), enable file exists
    // (FIXUP-001), non-null result (FIXUP-003), then null actual or expected data per detail
    // (FIXUP-004). Any of these returns FAILED before either file is written.
    String sResponseFile = (String) outfiles.get(0);
    String sEnableFile = (String) outfiles.get(1);
    

    if ((sResponseFile != null) && ((new File(sResponseFile)).exists()))
    {
      if ((sEnableFile != null) && ((new File(sEnableFile)).exists()))
      {
        
        Iterator iter = null;
        OipcrResultDetails oResultDetails = null;
        //        
        // first get the desired level of Shell limit
        if (res != null)
        {
          iter = res.getResultDetails();
          String sActualData = null;
          String sExpectedData = null;
          int index = -1;
          int exindex = -1;
          int nextIndex = -1;
          int exnextIndex = -1;
          List listOfValues = new ArrayList();
          String sValue = null;
          String exsValue = null;
          int iValue = 0;
          int exiValue = 0;
          // Factor that converts MB values to KB so that expected and actual values compare in one
          // unit.
          int multifactor = 1024;
          
         // Each detail is parsed on its own, but entries from all details accumulate in
         // listOfValues, so the same key can be added more than once.
         while (iter.hasNext())
         {
            oResultDetails = (OipcrResultDetails) iter.next();
            
            sActualData = (String) oResultDetails.getActualData();
            if (sActualData == null)
            {
              oFixUpResult = new OipcfFixUpResult(
                  OipcfFixUpResult.FAILED,
                  new OipcfExecuteFixUpRuleException(
                      "FIXUP-004",
                      OiixResourceBundle
                          .getString(
                              "oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                              "FIXUP-004")), outfiles);
              return oFixUpResult;
            }
            
            sExpectedData = (String) oResultDetails.getExpectedData();
            if (sExpectedData == null)
            {
              oFixUpResult = new OipcfFixUpResult(
                  OipcfFixUpResult.FAILED,
                  new OipcfExecuteFixUpRuleException(
                      "FIXUP-004",
                      OiixResourceBundle
                          .getString(
                              "oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                              "FIXUP-004")), outfiles);
              return oFixUpResult;
            }
            
          
          // Created anew for every detail; marks the limits whose expected text contains ATMOST.
          boolean[] isAtmost = new boolean[ULIMIT_PROPERTY.length];
          
          // First obtain the values from expected data.
          for(int i=0;i<ULIMIT_PROPERTY.length;i++)
          {
            exindex = sExpectedData.indexOf(ULIMIT_PROPERTY[i]);
            if(exindex != -1)
            {   
            // The value text runs from the end of the label to the next newline, or to the end of
            // the string when the label is on the last line.
            exnextIndex = sExpectedData.indexOf("\n", exindex + 1);
                 
            if (exnextIndex == -1)
              exsValue = sExpectedData.substring(exindex
                   + ULIMIT_PROPERTY[i].length(), sExpectedData.length());
            else
              exsValue = sExpectedData.substring(exindex
                   + ULIMIT_PROPERTY[i].length(), exnextIndex);
              
            // obtain the expected value in KB
            int kbindex = -1;
            int mbindex = -1;
            int atmostindex = -1;
            
            kbindex = exsValue.indexOf(UNITKB);
            mbindex = exsValue.indexOf(UNITMB);
            // Units, the ATMOST marker and surrounding spaces are removed only when KB or MB
            // appears; without a unit the text after the label is parsed untrimmed. Example: "
            // ATMOST 32 MB" becomes "32" and is flagged ATMOST, then is scaled below to 32768.
            if(kbindex != -1 || mbindex != -1)
            {
              exsValue = exsValue.replaceAll(UNITKB, "");
              exsValue = exsValue.replaceAll(UNITMB, "");
              atmostindex = exsValue.indexOf(ATMOST);
              if(atmostindex != -1)
              {
                isAtmost[i] = true;
                exsValue = exsValue.replaceAll(ATMOST, "");
              }
              exsValue = exsValue.trim();
            }
            
            try
            {
              // A value that does not parse as an int returns FAILED wrapping the
              // NumberFormatException, and no file is written.
              exiValue = Integer.parseInt(exsValue);
            } catch (NumberFormatException e)
            {
              oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, new OipcfExecuteFixUpRuleException(e), outfiles);
              return oFixUpResult;
            }
            /* If the expected data in MB, then conver it into KB */
            if(mbindex != -1)
              exiValue = exiValue * multifactor;
                  
            RECOMMENDED_LIMITS[i] = exiValue;
                
            }
          }
          
          // Now compare it with the actual values
          for(int i=0;i<ULIMIT_PROPERTY.length;i++)
          {
            // A limit is compared only when both the actual and the expected text carry its label,
            // so the RECOMMENDED_LIMITS slot read here was set earlier for this same detail.
            index = sActualData.indexOf(ULIMIT_PROPERTY[i]);
            
            if(index != -1 && sExpectedData.indexOf(ULIMIT_PROPERTY[i]) != -1)
            {   
              nextIndex = sActualData.indexOf("\n", index + 1);
                   
              if (nextIndex == -1)
                sValue = sActualData.substring(index
                     + ULIMIT_PROPERTY[i].length(), sActualData.length());
              else
                sValue = sActualData.substring(index
                     + ULIMIT_PROPERTY[i].length(), nextIndex);
                
              // obtain the actual value in KB
              
              sValue = sValue.replaceAll(UNITKB, "");
              // KB, MB and spaces are stripped from the actual value on every path, and an MB
              // value is scaled by 1024 so both sides compare in KB.
              int mbindex = -1;
              mbindex = sValue.indexOf(UNITMB);
              sValue = sValue.replaceAll(UNITMB, "");
              sValue = sValue.trim();
              try
              {
                iValue = Integer.parseInt(sValue);
              } catch (NumberFormatException e)
              {
                oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, new OipcfExecuteFixUpRuleException(e), outfiles);
                return oFixUpResult;
              }
             
              if(mbindex != -1)
                iValue = iValue * multifactor;
              
              // Without ATMOST the expected value is a minimum. For example, an actual 1024
              // against an expected 4096 for Descriptor SoftLimit Value adds
              // FILE_OPEN_MAX_SOFTLIMIT="4096"; equal values add nothing.
              if(!isAtmost[i])
              {
                if(iValue < RECOMMENDED_LIMITS[i])
                  listOfValues.add(SHELL_PROPERTY[i] + EQUALS + APOSTROPHE + RECOMMENDED_LIMITS[i] + APOSTROPHE);
              }
              
              // With ATMOST the expected value is a maximum. For example, an actual 65536 KB
              // against an expected ATMOST 32 MB (32768) adds MAX_STACK_HARDLIMIT="32768".
              if(isAtmost[i])
              {
                if(iValue > RECOMMENDED_LIMITS[i])
                  listOfValues.add(SHELL_PROPERTY[i] + EQUALS + APOSTROPHE + RECOMMENDED_LIMITS[i] + APOSTROPHE);
              }
                  
            }
            
          }
         }

         // INSTALL_USER is added after all details even when no limit needs changing, so on this
         // path the response file is rewritten with at least this entry.
         String username = System.getProperty("user.name"); 
         listOfValues.add("INSTALL_USER="+ APOSTROPHE+ username + APOSTROPHE);

          
          // Instantiate the file OUTLIST[1]
          try
          {
            // The enable file is written first; if the response file write then fails,
            // SET_SHELL_LIMITS has already been set.
            instantiateEnableFile(sEnableFile);
          } catch (IOException e)
          {
            oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, new OipcfExecuteFixUpRuleException(e), outfiles);
            return oFixUpResult;
          }

          // Instantiate the file OUTLIST[0]
          try
          {
            instantiateResponseFile(sResponseFile, listOfValues);
          } catch (IOException e)
          {
            oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, new OipcfExecuteFixUpRuleException(e), outfiles);
            return oFixUpResult;
          }
        }
        else
        {
          oFixUpResult = new OipcfFixUpResult(
              OipcfFixUpResult.FAILED,
              new OipcfExecuteFixUpRuleException(
                  "FIXUP-003",
                  OiixResourceBundle.getString(
                      "oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-003")), outfiles);
          return oFixUpResult;
        }
      }
      else
      {
        oFixUpResult = new OipcfFixUpResult(
            OipcfFixUpResult.FAILED,
            new OipcfExecuteFixUpRuleException(
                "FIXUP-001",
                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                    "FIXUP-001")), outfiles);
        return oFixUpResult;
      }
    }
    else
    {
      oFixUpResult = new OipcfFixUpResult(
          OipcfFixUpResult.FAILED,
          new OipcfExecuteFixUpRuleException(
              "FIXUP-002",
              OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                  "FIXUP-002")), outfiles);
      return oFixUpResult;
    }

    // Reached only after both files were rewritten; unlike the failure results, this one is built
    // without the outfiles list.
    return new OipcfFixUpResult(OipcfFixUpResult.PASSED);

  }
  
  /**
   * instantiate the enable file
   */
  private static void instantiateEnableFile(String sEnableFile) throws IOException
  {

    // Sets the first line starting with SET_SHELL_LIMITS to SET_SHELL_LIMITS="true", or appends
    // that line if none matches. A missing file throws from the FileReader constructor unwrapped.
    // Read errors become an IOException with message FIXUP-005, and write errors one with
    // FIXUP-006, both carrying the path.
    File oFile = new File(sEnableFile);
    BufferedReader br = new BufferedReader(new FileReader(oFile));

    ArrayList fileContentsList = new ArrayList();

    try
    {
      String line;
      while ((line = br.readLine()) != null)
        fileContentsList.add(line);
    } catch (IOException e)
    {
      String[] args = { sEnableFile };
      throw new IOException(OiixResourceBundle.getString(
          "oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-005", args));
    } finally
    {
      br.close();
    }

    String line;
    boolean bCheck = false;
    for (int i = 0; i < fileContentsList.size(); i++)
    {
      line = (String) fileContentsList.get(i);
      if (line.startsWith(SET_SHELL_LIMITS))
      {

        line = SET_SHELL_LIMITS + EQUALS + ENABLE_STRING;

        fileContentsList.set(i, line);
        bCheck = true;
        break;
      }
    }

    if (bCheck == false)
    {
      line = SET_SHELL_LIMITS + EQUALS + ENABLE_STRING;
      fileContentsList.add(line);
    }

    try
    {
      writeToFile(sEnableFile, fileContentsList);
    } catch (IOException e)
    {
      String[] args = { sEnableFile };
      throw new IOException(OiixResourceBundle.getString(
          "oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-006", args));
    }

  }

  /**
   * instantiate the response file
   */
  private static void instantiateResponseFile(String sResponseFile, List paramValueList)
      throws IOException
  {

    // For each entry the key is the text before the first equals sign, and the first file line
    // starting with that key is replaced by the whole entry. Entries with no matching line are
    // collected and appended after the loop in list order, so an appended line is never matched by
    // a later entry in the same call. A repeated key that is already in the file is rewritten each
    // time, leaving the last value, while a repeated key that is absent is appended twice.
    File oFile = new File(sResponseFile);
    BufferedReader br = new BufferedReader(new FileReader(oFile));

    ArrayList fileContentsList = new ArrayList();
    String line = null;

    try
    {
      while ((line = br.readLine()) != null)
        fileContentsList.add(line);
    } catch (IOException e)
    {
      String[] args = { sResponseFile };
      throw new IOException(OiixResourceBundle.getString(
          "oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-005", args));
    } finally
    {
      br.close();
    }

    boolean bCheck;
    List oAbsentParamList = new ArrayList();

    for (int i = 0; i < paramValueList.size(); i++)
    {
      bCheck = false;
      String sResultString = (String) paramValueList.get(i);
      String sCompareString = sResultString.substring(0, sResultString.indexOf("="));
      

      for (int j = 0; j < fileContentsList.size(); j++)
      {
        line = (String) fileContentsList.get(j);
        if (line.startsWith(sCompareString))
        {
          line = sResultString;
          fileContentsList.set(j, line);
          bCheck = true;
          break;
        }
      }
      if (bCheck == false)
      {
        oAbsentParamList.add(sResultString);
      }
    }

    fileContentsList.addAll(oAbsentParamList);

    try
    {
      writeToFile(sResponseFile, fileContentsList);
    } catch (IOException e)
    {
      String[] args = { sResponseFile };
      throw new IOException(OiixResourceBundle.getString(
          "oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-006", args));
    }
  }

  /**
   * Truncates the file and writes each list element as one line ending with the platform line
   * separator. The writer is closed even if a write throws.
   */
  private static void writeToFile(String sFile, ArrayList fileContentsList) throws IOException
  {

    File oFile = new File(sFile);
    String line;

    BufferedWriter bw = new BufferedWriter(new FileWriter(oFile));

    try
    {
      for (int i = 0; i < fileContentsList.size(); i++)
      {
        line = (String) fileContentsList.get(i);
        bw.write(line, 0, line.length());
        bw.newLine();
      }
    } finally
    {
      bw.close();
    }

  }

}
