/*
 * Repairs inventory settings after a rule check by editing two text files in place. The public
 * entry point validates the rule result and the two file paths taken from the output list. It then
 * sets the permissions key in the enable file, and sets the central inventory key in the response
 * file to the expected value from the rule's first result detail. Each rewrite reads the whole
 * file into a list of lines, replaces the first line starting with the key or appends one, and
 * passes the list to a shared writer that overwrites the file.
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

import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipcf.OipcfExecuteFixUpRuleException;
import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

/**
 *
 * Class InventoryFixes : Provides the Implementation for the Inventory fixups 
 * 
 */
public class InventoryFixes {


  /**
   * Matched by prefix, so any line starting with these characters, such as CENTRAL_INVENTORY_X,
   * counts as the key line.
   */
  public static final String CENTRAL_INVENTORY = "CENTRAL_INVENTORY";

  //Key for enabling inventory permissions
  public static final String ENABLE_INVENTORY_PERMS = "SET_INVENTORY_PERMISSIONS";

  /**
   * The quotes are part of the value, so the written line is SET_INVENTORY_PERMISSIONS="true".
   */
  public static final String ENABLE_STRING = "\"true\"";
  public static final String EQUALS = "=";

  /**
   * Method enableFixForInventoryWritability : Executes the fix up rule for
   * inventory writability
   * @param re					Rules Engine Instance
   * @param refhost				ReferenceID
   * @param res					Result from running the rule
   * @param outfiles			Array list with the Fixup files
   * @return the result of the fixup
   */
  public static OipcfFixUpResult enableFixForInventoryWritability(OipcrIRulesEngine re, String refhost,
      OipcrIResult res, ArrayList outfiles) {

    // PASSED is the default, returned unchanged when the computed result is anything other than 7,
    // without touching either file.
    OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.PASSED);
    if (res != null) {
      int nResult = res.getComputedResult();
      //Check if the fixup rule needs to be run
      if (nResult == 7) {

        // outfiles must hold at least two entries, with the response file first and the enable
        // file second; a shorter list throws IndexOutOfBoundsException.
        String sResponseFile = (String)outfiles.get(0);
        String sEnableFile = (String)outfiles.get(1);
        //Get the data from the response file
        if ((sResponseFile == null) || !((new File(sResponseFile)).exists())) {
          oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
              new OipcfExecuteFixUpRuleException("FIXUP-002",
                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes","FIXUP-002")),
              outfiles);
          return oFixUpResult;
        }

        //Get data from the Enable File
        if ((sEnableFile == null) || !((new File(sEnableFile)).exists())) {
          oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
              new OipcfExecuteFixUpRuleException("FIXUP-001",
                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes","FIXUP-001")),
              outfiles);
          return oFixUpResult;
        }

        Iterator iter = null;
        // Only the first detail is used, and an empty iterator makes next() throw
        // NoSuchElementException.
        iter = res.getResultDetails();
        //Get the first element
        OipcrResultDetails oResultDetails = (OipcrResultDetails)iter.next();
        //Get the expected results
        String sExpectedData = (String)oResultDetails.getExpectedData();
        if (sExpectedData == null) {
          oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
              new OipcfExecuteFixUpRuleException("FIXUP-004",
                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes","FIXUP-004")),
              outfiles);
          return oFixUpResult;
        }
        //Instantiate the Enable File and add the information
        try {
          // The enable file is written before the response file, so if the response step fails,
          // the enable file keeps its change.
          instantiateEnableFile(sEnableFile);
        } catch (IOException e) {
          oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
              new OipcfExecuteFixUpRuleException(e), outfiles);
          return oFixUpResult;
        }
        //Instantiate the Response file
        try {
          instantiateResponseFile(sResponseFile, sExpectedData);
        } catch (IOException e) {
          oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
              new OipcfExecuteFixUpRuleException(e), outfiles);
          return oFixUpResult;
        }
      }
    } else {
      // A null result is the only case reported as FIXUP-003.
      oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
          new OipcfExecuteFixUpRuleException("FIXUP-003",
            OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes","FIXUP-003")),
          outfiles);
    }

    return oFixUpResult;
  }

  private static void instantiateEnableFile(String sEnableFile)
  throws IOException {
    File oFile = new File(sEnableFile);
    // If opening the file fails, FileNotFoundException is thrown before the try block and passes
    // up unchanged, not as FIXUP-005.
    BufferedReader br = new BufferedReader(new FileReader(oFile));
    String line = null;
    ArrayList fileContentsList = new ArrayList();
    try {
      while ((line = br.readLine()) != null)
        fileContentsList.add(line);
    } catch (IOException e) {
      // Read errors are replaced by the localized FIXUP-005 message naming the file, and the
      // original exception is not attached.
      String[] args = {sEnableFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
          "FIXUP-005", args));
    } finally {
      br.close();
    }
    //Get the exact feature key
    boolean bCheck = false;
    for (int i = 0; i < fileContentsList.size(); i++) {
      line = (String)fileContentsList.get(i);
      // Only the first matching line is replaced, and later duplicates are left as they are.
      if (line.startsWith(ENABLE_INVENTORY_PERMS)) {
        line = ENABLE_INVENTORY_PERMS + EQUALS + ENABLE_STRING;
        fileContentsList.set(i, line);
        bCheck = true;
        break;
      }
    }
    //Instantiate the Feature in the File
    if (!bCheck) {
      // With no matching line, the key goes at the end; a file with lines A and B becomes A, B,
      // SET_INVENTORY_PERMISSIONS="true".
      line = ENABLE_INVENTORY_PERMS + EQUALS + ENABLE_STRING;
      fileContentsList.add(line);
    }
    //Write the results to file
    try {
      writeToFile(sEnableFile, fileContentsList);
    } catch (IOException e) {
      // Write failures are reported as FIXUP-006 with the file name, again dropping the original
      // exception.
      String[] args = {sEnableFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
          "FIXUP-006", args));
    }
  }

  private static void instantiateResponseFile(String sResponseFile, String sExpectedData)
  throws IOException {
    File oFile = new File(sResponseFile);
    BufferedReader br = new BufferedReader(new FileReader(oFile));
    String line = null;
    ArrayList fileContentsList = new ArrayList();
    try {
      while ((line = br.readLine()) != null)
        fileContentsList.add(line);  
    } catch (IOException e) {
      String[] args = {sResponseFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
          "FIXUP-005", args));
    } finally {
      br.close();
    }
    //Get the exact feature key
    boolean bCheck = false;
    for (int i = 0; i < fileContentsList.size(); i++) {
      line = (String)fileContentsList.get(i);
      if (line.startsWith(CENTRAL_INVENTORY)) {
        // The expected data is written verbatim with no quoting; for example, an expected value
        // /u01/inv gives CENTRAL_INVENTORY=/u01/inv.
        line = CENTRAL_INVENTORY + EQUALS + sExpectedData;
        fileContentsList.set(i, line);
        bCheck = true;
        break;
      }
    }
    //Instantiate the Feature in the File
    if (!bCheck) {
      line = CENTRAL_INVENTORY + EQUALS + sExpectedData;
      fileContentsList.add(line);
    }
    //Write the results to file
    try {
      writeToFile(sResponseFile, fileContentsList);
    } catch (IOException e) {
      String[] args = {sResponseFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
          "FIXUP-006", args));
    }
  }


  /**
   * Overwrites sFile with the given lines in order, one per line.
   */
  private static void writeToFile(String sFile, ArrayList fileContentsList)
  throws IOException {
    File oFile = new File(sFile);
    // FileWriter truncates the file on opening, so a failure partway through the loop can leave
    // the file partly written.
    BufferedWriter bw = new BufferedWriter(new FileWriter(oFile));
    try {
      for (int i = 0; i < fileContentsList.size(); i++) {
        String line = (String)fileContentsList.get(i);
        bw.write(line, 0, line.length());
        // newLine writes the platform line separator, so original line endings may change, and a
        // file without a final newline gains one.
        bw.newLine();
      }
    } finally {
      bw.close();
    }
  }
}

//End of class
