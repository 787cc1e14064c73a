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
import oracle.sysman.oip.oipc.oipch.OipchUnixBooleanMountParameter;
import oracle.sysman.oip.oipc.oipch.OipchUnixMountParameter;
import oracle.sysman.oip.oipc.oipch.OipchUnixNumberMountParameter;
import oracle.sysman.oip.oipc.oipch.OipchUnixPartition;
import oracle.sysman.oip.oipc.oipch.OipchUnixStringMountParameter;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

/**
 *
 * Class DiskFixes : Provides the implementation for Disk related fixup rules
 */
public class DiskFixes {


  //Separator in response file for Mount Parameters
  public static final String SEPARATOR = "%";

  public static final String COMMA = ",";

  //Keys in the Response File for Mount Parameters
  public static final String MOUNT_INFO = "MOUNT_INFO";

  public static final String ENABLE_MOUNT = "ENABLE_MOUNT";
  public static final String BLANK = " ";
  public static final String APOSTROPHE = "\"";
  public static final String EQUALS = "=";

  public static final String ENABLE_STRING = "\"true\"";

  /**
   * Method fixMountParameters : Executes the fix up rule for Mount Parameters.
   * It instantiates the enable file and puts the changes in the response file
   * @param re				Rules Engine Instance
   * @param refhost			ReferenceID
   * @param res				Result from running the rule
   * @param outfiles			ArrayList with fixup files
   * @return the result of the fixup
   */

  public static OipcfFixUpResult fixMountParameters(OipcrIRulesEngine re, String refhost, OipcrIResult res,
      ArrayList outfiles) {

    String sResponseFile = (String)outfiles.get(0);
    String sEnableFile = (String)outfiles.get(1);

    //Get the data from the response file
    if ((sResponseFile == null) || !((new File(sResponseFile)).exists())) {
      OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
          new OipcfExecuteFixUpRuleException("FIXUP-002",
            OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-002")),
          outfiles);
      return oFixUpResult;
    }

    //Get data from the Enable File
    if ((sEnableFile == null) || !((new File(sEnableFile)).exists())) {
      OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
          new OipcfExecuteFixUpRuleException("FIXUP-001",
            OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-001")),
          outfiles);
      return oFixUpResult;
    }

    List oMountInfoList = new ArrayList();
    Iterator iter = null;
    if (res != null) {
      iter = res.getResultDetails();
    } else {
      OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
          new OipcfExecuteFixUpRuleException("FIXUP-003",
            OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-003")),
          outfiles);
      return oFixUpResult;
    }

    //Get the information on the mount parameters from the output of the rule
    while (iter.hasNext()) {
      OipcrResultDetails oResultDetails = (OipcrResultDetails)iter.next();
      int nResult = oResultDetails.getResult();
      if (nResult == 7) {
        OipchUnixPartition oExpectedResult = (OipchUnixPartition)oResultDetails.getExpectedData();
        if (oExpectedResult == null) {
          OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
              new OipcfExecuteFixUpRuleException("FIXUP-004",
                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes","FIXUP-004")),
              outfiles);
          return oFixUpResult;
        }
        //Get the information for this mount point
        String sDeviceName = oExpectedResult.getDevice();
        String sMountPoint = oExpectedResult.getMount();
        String sType = oExpectedResult.getType();
        List oMountParams = oExpectedResult.getParams();
        //Create the line of data to fill up
        StringBuffer oSb = new StringBuffer();
        oSb.append(sType);
        oSb.append(SEPARATOR);
        oSb.append(sDeviceName);
        oSb.append(SEPARATOR);
        oSb.append(sMountPoint);
        oSb.append(SEPARATOR);
        //Add the information for the Mount options
        for (int i = 0; i < oMountParams.size(); i++) {
          OipchUnixMountParameter oMountParam = (OipchUnixMountParameter)oMountParams.get(i);
          if (oMountParam instanceof OipchUnixBooleanMountParameter) {
            String sParamName = oMountParam.getName();
            Boolean bValue = (Boolean)oMountParam.getValue();
            if (bValue.booleanValue()) {
              oSb.append(sParamName);
              oSb.append(COMMA);
            }
          } else if (oMountParam instanceof OipchUnixNumberMountParameter) {
            String sParamName = oMountParam.getName();
            Long oLongVal = (Long)oMountParam.getValue();
            if (oLongVal != null) {
              oSb.append(sParamName);
              oSb.append(EQUALS);
              oSb.append(oLongVal.toString());
              oSb.append(COMMA);
            }
          } else if (oMountParam instanceof OipchUnixStringMountParameter) {
            String sParamName = oMountParam.getName();
            String sVal = (String)oMountParam.getValue();
            if (sVal != null) {
              oSb.append(sParamName);
              oSb.append(EQUALS);
              oSb.append(sVal);
              oSb.append(COMMA);
            }
          }
        }
        //Add to the list
        oMountInfoList.add(oSb.toString());
      }
    }
    //Instantiate the Response and Enable files
    try {
      instantiateResponseFile(sResponseFile, oMountInfoList, MOUNT_INFO);
      instantiateEnableFile(sEnableFile, ENABLE_MOUNT);
    } catch (IOException e) {
      OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.FAILED,
          new OipcfExecuteFixUpRuleException(e), outfiles);
      return oFixUpResult;
    }
    //Return success
    OipcfFixUpResult oFixUpResult = new OipcfFixUpResult(OipcfFixUpResult.PASSED);
    return oFixUpResult;
  }

  /**
   *
   * Method instantiateResponseFile : Instantiate the Response File
   * @param sResponseFile	path of the response file
   * @param contentsList	values to write for the feature
   * @param sFeature		key of the feature in the file
   * @throws IOException
   */
  private static void instantiateResponseFile(String sResponseFile, List contentsList, String sFeature)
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
    //Get the information
    String sValue = "";
    for (int i = 0; i < contentsList.size(); i++) {
      sValue += contentsList.get(i);
      sValue += BLANK;
    }
    //Get the exact feature key
    boolean bCheck = false;
    for (int i = 0; i < fileContentsList.size(); i++) {
      line = (String)fileContentsList.get(i);
      if (line.startsWith(sFeature)) {
        line = sFeature + EQUALS + APOSTROPHE + sValue + APOSTROPHE;
        fileContentsList.set(i, line);
        bCheck = true;
        break;
      }
    }
    //Instantiate the Feature in the File
    if (!bCheck) {
      line = sFeature + EQUALS + APOSTROPHE + sValue + APOSTROPHE;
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


  private static void instantiateEnableFile(String sEnableFile, String sFeature)
  throws IOException {
    File oFile = new File(sEnableFile);
    BufferedReader br = new BufferedReader(new FileReader(oFile));
    String line = null;
    ArrayList fileContentsList = new ArrayList();
    try {
      while ((line = br.readLine()) != null)
        fileContentsList.add(line);
    } catch (IOException e) {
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
      if (line.startsWith(sFeature)) {
        line = sFeature + EQUALS + ENABLE_STRING;
        fileContentsList.set(i, line);
        bCheck = true;
        break;
      }
    }
    //Instantiate the Feature in the File
    if (!bCheck) {
      line = sFeature + EQUALS + ENABLE_STRING;
      fileContentsList.add(line);
    }
    //Write the results to file
    try {
      writeToFile(sEnableFile, fileContentsList);
    } catch (IOException e) {
      String[] args = {sEnableFile};
      throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
          "FIXUP-006", args));
    }
  }


  private static void writeToFile(String sFile, ArrayList fileContentsList)
  throws IOException {
    File oFile = new File(sFile);
    BufferedWriter bw = new BufferedWriter(new FileWriter(oFile));
    try {
      for (int i = 0; i < fileContentsList.size(); i++) {
        String line = (String)fileContentsList.get(i);
        bw.write(line, 0, line.length());
        bw.newLine();
      }
    } finally {
      bw.close();
    }
  }
}

//End of class
