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

//Defines the network setup fixes.  Writes the IP:node
//pairs that need fixing into the response file and
//enables the matching setup flag in the enable file.
public class NetworkFixes {
    //Constants
    public static final String SEPARATOR = " ";
    public static final String VIRTUAL_IP_INFO = "VIRTUAL_IP_INFO";
    public static final String PRIVATE_NODE_INFO = "PRIVATE_NODE_INFO";
    public static final String SETUP_VIRTUAL_IP = "SETUP_VIRTUAL_IP";
    public static final String SETUP_PRIVATE_NODES = "SETUP_PRIVATE_NODES";
    public static final String EQUALS = "=";
    public static final String COLON = ":";
    public static final String APOSTROPHE = "\"";
    public static final String COMMA = ",";
    public static final String ENABLE_STRING = "\"true\"";
    
    public NetworkFixes(){
    	
    }
    
    /**
     *  The fix-up method for Private Node setup.
     *  Explanation:
     *   Writes the private node entries of the nodes that need fixing
     *   and enables SETUP_PRIVATE_NODES.
     */
    public static OipcfFixUpResult fixPrivateNodeSetup(OipcrIRulesEngine re,String  refhost,
                                                       OipcrIResult res,ArrayList outfiles){
        OipcfFixUpResult oFixupResult = handler(re,refhost,res,outfiles,PRIVATE_NODE_INFO);
        return oFixupResult;
    }
    
    /*
     *  The fix-up method for Virtual IP setup.
     *  Writes the virtual IP entries of the nodes that need fixing
     *  and enables SETUP_VIRTUAL_IP.
     */
    public static OipcfFixUpResult fixVirtualIP(OipcrIRulesEngine re,String refhost,OipcrIResult res,
                                                ArrayList outfiles){
        OipcfFixUpResult oFixupResult = handler(re,refhost,res,outfiles,VIRTUAL_IP_INFO);
        return oFixupResult;
            
    }
    
    /*
     *  The fix-up handler.
     *  Explanation:
     *    The response file is written with an IP:node pair for each
     *    failed result that needs fixing, under the key given by caller.
     */
    private static OipcfFixUpResult handler(OipcrIRulesEngine re,String  refhost,
                                                       OipcrIResult res,ArrayList outfiles,String caller) {
        OipcfFixUpResult oFixUpResult = null;
        String sResponseFile = (String) outfiles.get(0);
        String sEnableFile = (String) outfiles.get(1);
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
            NetworkResult  oNetRes = null;
            List oFixupInfoList = new ArrayList();
            //go through results of the validation (per node)
            while (iter.hasNext()) {
                OipcrResultDetails oResultDetails = (OipcrResultDetails) iter.next();
                int nResult = oResultDetails.getResult();
                //if the validation does not pass, collect the entry for the node.
                if (nResult != 1) {
                    oNetRes = (NetworkResult) oResultDetails.getExpectedData();
                    if (oNetRes == null) {
                        oFixUpResult =
                        new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                                             new OipcfExecuteFixUpRuleException("FIXUP-004",
                                                                                OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                                                                             "FIXUP-004")),
                                             outfiles);
                        return oFixUpResult;
                    }
                    boolean doFixup = oNetRes.doFixUp();
                    if(doFixup){
                        String sNode = oNetRes.getNode();
                        String sIP = oNetRes.getIP();
                        oFixupInfoList.add(sIP+COLON+sNode);
                    }
                    
                }
            }
            try {
                instantiateResponseFile(sResponseFile,oFixupInfoList,caller);
                if (caller.equals(PRIVATE_NODE_INFO)){
                    instantiateEnableFile(sEnableFile,SETUP_PRIVATE_NODES);
                }
                else if (caller.equals(VIRTUAL_IP_INFO)){
                    instantiateEnableFile(sEnableFile,SETUP_VIRTUAL_IP);    
                }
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
     * Writes the space separated entries as the value of sFeature into the response file.
     * @param: sResponseFile - File to which the key-value pair has to be added.
     * @param: contentsList - Entries making up the value.
     * @param: sFeature - Key of the line to set.
     * @throws: IOException - This can be thrown when there are IO issues with the files.
     */
    private static void instantiateResponseFile(String sResponseFile,
                                                List contentsList, String sFeature) throws IOException {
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
        String sValue = "";
        for(int i=0;i<contentsList.size();i++){
            sValue = sValue + contentsList.get(i);
            sValue = sValue + SEPARATOR;
        }
        //We are now going to search through fileContentsList for a line starting with
        //sFeature
        //If such a line was found, it is replaced with our line.
        //Otherwise, the line is added.
        boolean bCheck = false;
        for (int i = 0; i < fileContentsList.size(); i++) {
            line = (String) fileContentsList.get(i);
            if (line.startsWith(sFeature)) {
                line = sFeature + EQUALS + APOSTROPHE + sValue +APOSTROPHE;
                fileContentsList.set(i, line);
                bCheck = true;
                break;
            }
        }
        if (!bCheck) {
            line = sFeature + EQUALS + APOSTROPHE + sValue +APOSTROPHE;
            fileContentsList.add(line);
        }
        try {
            writeToFile(sResponseFile, fileContentsList);
        } catch (IOException e) {
            String[] args = { sResponseFile };
            throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes",
                                                               "FIXUP-006", args));
        }
        


    }
    
    /**
     * Description:  This method ensures that the enable file has the variable sFeature set to true.
     *               If the entry is already there, it changes its value to true.
     *               Finally, it writes this file.
     * @param sEnableFile: Name of the file that we are reading/changing/writing
     * @param sFeature: Name of the variable to set
     * @throws IOException Can throw IOException while doing file IO
     */
    private static void instantiateEnableFile(String sEnableFile, String sFeature) throws IOException {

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
        //sFeature
        //If such a line was found, it is replaced with our line.
        //Otherwise, the line is added.
        boolean bCheck = false;
        for (int i = 0; i < fileContentsList.size(); i++) {
            line = (String) fileContentsList.get(i);
            if (line.startsWith(sFeature)) {
                line = sFeature + EQUALS + ENABLE_STRING;
                fileContentsList.set(i, line);
                bCheck = true;
                break;
            }
        }
        if (!bCheck) {
            line = sFeature + EQUALS + ENABLE_STRING;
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
