/*
 * Turns a failed runlevel check into input for a later fix-up step by editing two existing
 * key=value files. Both public entry points delegate to enableRunlevelChange, choosing the default
 * or the current runlevel. enableRunlevelChange validates the two paths in outfiles and the check
 * result, then calls instantiateEnableFile and instantiateResponseFile in that order. Each
 * instantiate method reads the whole file into memory, replaces the first line starting with its
 * key or appends one, and rewrites the file through writeToFile. Validation and I/O failures are
 * returned as a FAILED OipcfFixUpResult rather than thrown.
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
import java.util.StringTokenizer;

import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipcf.OipcfExecuteFixUpRuleException;
import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

public class RunlevelFixes
{

  /**
   * Key set in the enable file when the current runlevel is targeted; CHANGE_DEFAULT_RUNLEVEL is
   * the key used when bDefault is true.
   */
  public static final String CHANGE_CURRENT_RUNLEVEL = "CHANGE_CURRENT_RUNLEVEL";

  /**
   * Key written to the response file with the chosen runlevel; DESIRED_DEFAULT_RUNLEVEL replaces
   * it when bDefault is true.
   */
  public static final String DESIRED_CURRENT_RUNLEVEL = "DESIRED_CURRENT_RUNLEVEL";

  public static final String CHANGE_DEFAULT_RUNLEVEL = "CHANGE_DEFAULT_RUNLEVEL";

  public static final String DESIRED_DEFAULT_RUNLEVEL = "DESIRED_DEFAULT_RUNLEVEL";

  /**
   * Includes the double quotes, so the enable line reads CHANGE_DEFAULT_RUNLEVEL="true" while the
   * runlevel value in the response file is written unquoted.
   */
  public static final String ENABLE_STRING = "\"true\"";
  
  public static final String EQUALS = "=";

  public static OipcfFixUpResult enableDefaultRunlevelChange(OipcrIRulesEngine re, String refhost, OipcrIResult res,
      ArrayList outfiles)
  {
    return enableRunlevelChange(re, refhost, res, outfiles, true);
  }

  public static OipcfFixUpResult enableCurrentRunlevelChange(OipcrIRulesEngine re, String refhost, OipcrIResult res,
      ArrayList outfiles)
  {
    return enableRunlevelChange(re, refhost, res, outfiles, false);
  }

  /**
   * outfiles must hold at least two entries: index 0 is the response file and index 1 the enable
   * file, and both must already exist. Checks run in the order response file (FIXUP-002), enable
   * file (FIXUP-001), null result (FIXUP-003), so the first missing input decides the error code.
   */
  public static OipcfFixUpResult enableRunlevelChange(OipcrIRulesEngine re, String refhost, OipcrIResult res,
      ArrayList outfiles, boolean bDefault)
  {

    OipcfFixUpResult oFixUpResult;

    String sResponseFile = (String) outfiles.get(0);
    String sEnableFile = (String) outfiles.get(1);

    if ((sResponseFile != null) && ((new File(sResponseFile)).exists()))
    {
      if ((sEnableFile != null) && ((new File(sEnableFile)).exists()))
      {
        StringBuffer sRunlevelBuffer = new StringBuffer();
        Iterator iter = null;
        OipcrResultDetails oResultDetails = null;

        // first get the desired runlevel level
        if (res != null)
        {
          iter = res.getResultDetails();
          // Only the first result detail is examined and later ones are ignored. If there are no
          // details, or the first has result code 1, the buffer stays empty and the response file
          // receives the key with an empty value.
          if (iter.hasNext())
          {
            oResultDetails = (OipcrResultDetails) iter.next();
            if (oResultDetails.getResult() != 1)
            {
              // A null expected value returns FIXUP-004 before either file is touched.
              String sExpectedRunlevel = (String) ( oResultDetails.getExpectedData() );
              if (sExpectedRunlevel == null)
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
              sRunlevelBuffer.append(sExpectedRunlevel);
            }
          }

          // Instantiate the file ENABLE_FILE
          try
          {
            // The enable file is written first, so if the response file write then fails the
            // enable file has already been changed.
            instantiateEnableFile(sEnableFile, bDefault);
          } catch (IOException e)
          {
            oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED, new OipcfExecuteFixUpRuleException(e), outfiles);
            return oFixUpResult;
          }

          // Instantiate the file OUTLIST[0]
          try
          {
            instantiateResponseFile(sResponseFile, sRunlevelBuffer.toString(), bDefault);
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
   * Reads the file fully, then sets the first line beginning with the chosen key to key="true",
   * appending that line if no line starts with the key. Matching is by prefix, so a line whose key
   * merely begins with the chosen key also matches. A missing file throws from the FileReader
   * constructor unwrapped. Read errors become an IOException with message FIXUP-005, and write
   * errors one with FIXUP-006, both carrying the path.
   */
  protected static void instantiateEnableFile(String sEnableFile, boolean bDefault)
      throws IOException
  {

    File oFile = new File(sEnableFile);
    String changeRunlevelString = ( bDefault ? CHANGE_DEFAULT_RUNLEVEL : CHANGE_CURRENT_RUNLEVEL );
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
      if (line.startsWith(changeRunlevelString))
      {
        line = changeRunlevelString + EQUALS + ENABLE_STRING;
        fileContentsList.set(i, line);
        bCheck = true;
        break;
      }
    }
    if (bCheck == false)
    {
      line = changeRunlevelString + EQUALS + ENABLE_STRING;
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
   * Writes only the first comma-separated token of desiredRunlevel under the chosen DESIRED key.
   * For example, "3,5" with bDefault true yields DESIRED_DEFAULT_RUNLEVEL=3. An empty input has no
   * token, giving the key with an empty value. Replacement, appending and error wrapping follow
   * instantiateEnableFile.
   */
  protected static void instantiateResponseFile(String sResponseFile, String desiredRunlevel,
      boolean bDefault) throws IOException
  {

    File oFile = new File(sResponseFile);
    BufferedReader br = new BufferedReader(new FileReader(oFile));
    String desiredRunlevelString = ( bDefault ? DESIRED_DEFAULT_RUNLEVEL
        : DESIRED_CURRENT_RUNLEVEL );
    //
    // Add only the first runlevel from the parsed string, the others are not required
    //
    StringTokenizer st = new StringTokenizer(desiredRunlevel, ",");
    String desiredRunLevel = "";
    if (st.hasMoreTokens())
    {
      desiredRunLevel = st.nextToken();
    }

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

    boolean bCheck = false;
    for (int i = 0; i < fileContentsList.size(); i++)
    {
      line = (String) fileContentsList.get(i);
      if (line.startsWith(desiredRunlevelString))
      {
        line = desiredRunlevelString + EQUALS + desiredRunLevel;
        fileContentsList.set(i, line);
        bCheck = true;
        break;
      }
    }
    if (bCheck == false)
    {
      line = desiredRunlevelString + EQUALS + desiredRunLevel;
      fileContentsList.add(line);
    }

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
   * Truncates and rewrites the file from the list, ending every line, the last included, with the
   * platform line separator. The writer is closed even when a write throws.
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
