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

// Defines the kernel setting fix.  Writes the expected kernel parameter values into the response file
// and enables the kernel setting in the enable file.
public class KernelFixes {
    // Constants
    public static final String RANGE_SEPARATOR = " - ";
    public static final String SEPARATOR = " ";
    public static final String DEFAULT_SYSCTL = "/sbin/sysctl";
    public static final String SYSCTL_LOC = "SYSCTL_LOC";
    public static final String SHMMAX = "SHMMAX";
    public static final String SHMMNI = "SHMMNI";
    public static final String SHMALL = "SHMALL";
    public static final String SEMMSL = "SEMMSL";
    public static final String SEMMNS = "SEMMNS";
    public static final String SEMOPM = "SEMOPM";
    public static final String SEMMNI = "SEMMNI";
    public static final String KSI_ALLOC_MAX = "KSI_ALLOC_MAX";

    public static final String EXECUTABLE_STACK = "EXECUTABLE_STACK";
    public static final String MAX_THREAD_PROC = "MAX_THREAD_PROC";
    public static final String MAXDSIZ_64BIT = "MAXDSIZ_64BIT";


    public static final String MAXSSIZ = "MAXSSIZ";
    public static final String MAXUPRC = "MAXUPRC";
    public static final String MSGMAP = "MSGMAP";
    public static final String MSGMNI = "MSGMNI";
    public static final String MSGSEG = "MSGSEG";
    public static final String MSGTQL = "MSGTQL";
    public static final String NCSIZE = "NCSIZE";
    public static final String NFILE = "NFILE";
    public static final String NFLOCKS = "NFLOCKS";
    public static final String NINODE = "NINODE";
    public static final String NKTHREAD = "NKTHREAD";
    public static final String NPROC = "NPROC";
    public static final String SEMMNU = "SEMMNU";
    public static final String SEMVMX = "SEMVMX";

    public static final String PROJECT_MAX_SEM_IDS = "PROJECT_MAX_SEM_IDS";
    public static final String PROCESS_MAX_SEM_NSEMS = "PROCESS_MAX_SEM_NSEMS";
    public static final String PROJECT_MAX_SHM_MEMORY = "PROJECT_MAX_SHM_MEMORY";
    public static final String PROJECT_MAX_SHM_IDS = "PROJECT_MAX_SHM_IDS";

    public static final String FILE_MAX = "FILE_MAX_KERNEL";
    public static final String File_max = "file-max";
    public static final String IP_LOCAL_PORT_RANGE = "IP_LOCAL_PORT_RANGE";
    public static final String Ip_local_port_range = "ip_local_port_range";
    public static final String RMEM_MAX = "RMEM_MAX";
    public static final String RMEM_DEFAULT = "RMEM_DEFAULT";
    public static final String WMEM_MAX = "WMEM_MAX";
    public static final String WMEM_DEFAULT = "WMEM_DEFAULT";
    public static final String VERSION = "VERSION";
    public static final String ENABLE_KERNEL = "SET_KERNEL_PARAMETERS";
    public static final String TCP_EPHEMERAL_LOW = "TCP_EPHEMERAL_LOW";
    public static final String TCP_EPHEMERAL_HIGH = "TCP_EPHEMERAL_HIGH";
    public static final String UDP_EPHEMERAL_LOW = "UDP_EPHEMERAL_LOW";
    public static final String UDP_EPHEMERAL_HIGH = "UDP_EPHEMERAL_HIGH";
    public static final String TCP_SMALLEST_ANON_PORT = "TCP_SMALLEST_ANON_PORT";
    public static final String TCP_LARGEST_ANON_PORT = "TCP_LARGEST_ANON_PORT";
    public static final String UDP_SMALLEST_ANON_PORT = "UDP_SMALLEST_ANON_PORT";
    public static final String UDP_LARGEST_ANON_PORT = "UDP_LARGEST_ANON_PORT";
    public static final String ENABLE_STRING = "\"true\"";
    public static final String EQUALS = "=";
    public static final String APOSTROPHE = "\"";
    //Characters in parameter names that are replaced by underscores
    public static final char HYPHEN = '-';
    public static final char DOT = '.';
    public static final char UNDERSCORE = '_';


    // Constructor
    public KernelFixes() {
        super();
    }

    /**
     *  enableKernelFixes
     *
     *  Explanation :-
     *    This method enables the kernel parameters in the right files.
     *    For example, the file where the kernel fixes are enabled is also the input to the silent installation software.
     *
     *  Input:
     *    re                               --- Rules engine
     *    refhost                          --- Reference host
     *    res                              --- Result for component (list of inconsistencies)
     *    outfiles                         --- List of output files (response file, enable file)
     *
     *  Output
     *    returns success if both files exist and were written
     */
    public static OipcfFixUpResult enableKernelFixes(OipcrIRulesEngine re, String refhost, OipcrIResult res,
                                                     ArrayList outfiles) {
        OipcfFixUpResult oFixUpResult = null;
        String sResponseFile = (String) outfiles.get(0); //gets the response file name
        String sEnableFile = (String) outfiles.get(1); //gets the flag file name.
        //first check to make sure that the response file exists
        //this fix cannot proceed if it does not.
        if (sResponseFile == null || !(new File(sResponseFile)).exists()) {
            oFixUpResult =
            new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                 new OipcfExecuteFixUpRuleException("FIXUP-002",
                                                                    OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                                 "FIXUP-002")),
                                 outfiles);
            return oFixUpResult;
        }
        //Also, if the file enabling the fix up does not exist, we can't proceed.
        if (sEnableFile == null || !(new File(sEnableFile)).exists()) {
            oFixUpResult =
            new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                 new OipcfExecuteFixUpRuleException("FIXUP-001",
                                                                    OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                                 "FIXUP-001")),
                                 outfiles);
            return oFixUpResult;
        }
        //now that existence of files is ensured, we can proceed
        int nIndex;
        Iterator iter = null;
        //Load the (combined) results from input parameter result object
        if (res == null) {
            oFixUpResult =
            new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                 new OipcfExecuteFixUpRuleException("FIXUP-003",
                                                                    OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                                 "FIXUP-003")),
                                 outfiles);
            return oFixUpResult;
        } else {
            iter = res.getResultDetails();
            String sExpectedData = null;
            String sParameter = null;
            String sValue = null;
            StringBuffer sBuffer = null;
            List oParamValueList = new ArrayList();
            //add the SYSCTL_LOC variable expanded version of which is not ignored in the validation
            oParamValueList.add(SYSCTL_LOC + EQUALS + APOSTROPHE + DEFAULT_SYSCTL + APOSTROPHE);
            //add the INSTALL_USER variable expanded version which is not ignored in the validation
            String username = System.getProperty("user.name");
            oParamValueList.add("INSTALL_USER" + EQUALS + APOSTROPHE + username + APOSTROPHE);
            int nPosition = 0;

            while (iter.hasNext()) {
                OipcrResultDetails oResultDetails = (OipcrResultDetails) iter.next();
                if (oResultDetails.getResult() != 1) {
                    sExpectedData = (String) oResultDetails.getExpectedData();
                    if (sExpectedData == null) {
                        oFixUpResult =
                        new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                             new OipcfExecuteFixUpRuleException("FIXUP-004",
                                                                                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                                             "FIXUP-004")),
                                             outfiles);
                        return oFixUpResult;
                    }
                    sBuffer = new StringBuffer();
                    nIndex = sExpectedData.indexOf(EQUALS);
                    if (nIndex != -1) {
                        sParameter = sExpectedData.substring(0, nIndex);
                        sValue = sExpectedData.substring(nIndex + 1);
                    }
                    if (sParameter.equalsIgnoreCase(VERSION)) {
                        continue;
                    }
                    else {
                        if (sParameter.equals(File_max)) {
                            sParameter = FILE_MAX;
                        }
                        //turn "min - max" into "min max"
                        if (sParameter.equals(Ip_local_port_range)) {
                            nPosition = sValue.indexOf(RANGE_SEPARATOR);
                            if (nPosition != -1) {
                                String sMinValue = sValue.substring(0, nPosition);
                                String sMaxValue =
                                    sValue.substring(nPosition + RANGE_SEPARATOR.length());
                                sValue = sMinValue + SEPARATOR + sMaxValue;
                            }

                        }
                    }
                    //parameter names may only contain underscores as separators
                    sParameter = sParameter.replace(HYPHEN, UNDERSCORE);
                    sParameter = sParameter.replace(DOT, UNDERSCORE);
                    sBuffer.append(sParameter.toUpperCase());
                    sBuffer.append(EQUALS);
                    sBuffer.append(APOSTROPHE);
                    sBuffer.append(sValue);
                    sBuffer.append(APOSTROPHE);
                    oParamValueList.add(sBuffer.toString());

                }
            }
            try {
                instantiateEnableFile(sEnableFile);
            } catch (IOException e) {
                oFixUpResult =
                new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                     new OipcfExecuteFixUpRuleException(e), outfiles);
                return oFixUpResult;
            }
            try {
                instantiateResponseFile(sResponseFile, oParamValueList);
            } catch (IOException e) {
                oFixUpResult =
                new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                     new OipcfExecuteFixUpRuleException(e), outfiles);
                return oFixUpResult;

            }
        }
        return new OipcfFixUpResult(OipcfFixUpResult.PASSED);
    }

    /**
     * Description:  This method ensures that the file where we set the variable telling whether to set kernel
     *               parameters or not has SET_KERNEL_PARAMETERS set to true.
     *               If the entry is already there, it changes its value to true.
     *               Finally, it writes this file.
     * @param sEnableFile: Name of the file that we are reading/changing/writing
     * @throws IOException Can throw IOException while doing file IO
     */
    private static void instantiateEnableFile(String sEnableFile) throws IOException {

        File oFile = new File(sEnableFile);
        BufferedReader br = new BufferedReader(new FileReader(oFile));
        ArrayList fileContentsList = new ArrayList();
        //Read the contents of the file
        String line = null;
        try {
            while ((line = br.readLine()) != null)
                fileContentsList.add(line);
        } catch (IOException e) {
            String[] args = { sEnableFile };
            throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                               "FIXUP-005", args));
        } finally {
            br.close();
        }
        //We are now going to search through fileContentsList for a line starting with
        //SET_KERNEL_PARAMETERS
        //If such a line was found, it is replaced with our line.
        //Otherwise, the line is added.
        boolean bCheck = false;
        for (int i = 0; i < fileContentsList.size(); i++) {
            line = (String) fileContentsList.get(i);
            if (line.startsWith(ENABLE_KERNEL)) {
                line = ENABLE_KERNEL + EQUALS + ENABLE_STRING;
                fileContentsList.set(i, line);
                bCheck = true;
                break;
            }
        }
        if (!bCheck) {
            line = ENABLE_KERNEL + EQUALS + ENABLE_STRING;
            fileContentsList.add(line);
        }
        try {
            writeToFile(sEnableFile, fileContentsList);
        } catch (IOException e) {
            String[] args = { sEnableFile };
            throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                               "FIXUP-006", args));
        }


    }

    /**
     * Description:  This method adds kernel key value pairs to a file which are different from actual values.
     * @param: sResponseFile - File to which these key-values pairs have to be added.
     * @param: paramValueList - List of parameters and values differing from what they should be.
     * @throws: IOException - This can be thrown when there are IO issues with the files.
     */
    private static void instantiateResponseFile(String sResponseFile,
                                                List paramValueList) throws IOException {
        File oFile = new File(sResponseFile);
        BufferedReader br = new BufferedReader(new FileReader(oFile));
        ArrayList fileContentsList = new ArrayList();
        //Read the contents of the file
        String line = null;
        try {
            while ((line = br.readLine()) != null)
                fileContentsList.add(line);
        } catch (IOException e) {
            String[] args = { sResponseFile };
            throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                               "FIXUP-005", args));
        } finally {
            br.close();
        }
        //We are now going to search through fileContentsList for a line starting with
        //sCompareString.
        //If such a line was found, it is replaced with our line.
        //Otherwise, the line is added.
        List oAbsentParamList = new ArrayList();
        for (int i = 0; i < paramValueList.size(); i++) {
            boolean bCheck = false;
            String sResultString = (String) paramValueList.get(i);
            String sCompareString = sResultString.substring(0, sResultString.indexOf(EQUALS) + 1);
            for (int j = 0; j < fileContentsList.size(); j++) {
                line = (String) fileContentsList.get(j);
                if (line.startsWith(sCompareString)) {
                    line = sResultString;
                    fileContentsList.set(j, line);
                    bCheck = true;
                    break;
                }
            }
            if (!bCheck)
                oAbsentParamList.add(sResultString);
        }
        fileContentsList.addAll(oAbsentParamList);
        try {
            writeToFile(sResponseFile, fileContentsList);
        } catch (IOException e) {
            String[] args = { sResponseFile };
            throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                               "FIXUP-006", args));
        }


    }

    /**
     * Description:  Helper method that overwrites a file with the given lines.
     * @param: sFile - File to write.
     * @param: fileContentsList - Lines to be written to the file.
     * @throws IOException - This can be thrown when there are IO issues with the files.
     */
    private static void writeToFile(String sFile, ArrayList fileContentsList) throws IOException {
        File oFile = new File(sFile);
        BufferedWriter bw = new BufferedWriter(new FileWriter(oFile));
        String line = null;
        try {
            for (int i = 0; i < fileContentsList.size(); i++) {
                line = (String) fileContentsList.get(i);
                bw.write(line, 0, line.length());
                bw.newLine();
            }
        } finally {
            bw.close();
        }
    }
}
