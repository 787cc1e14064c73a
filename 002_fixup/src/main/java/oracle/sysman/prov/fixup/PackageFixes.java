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
import java.util.Map;

import oracle.sysman.oii.oiis.OiisVariable;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oii.oiix.OiixFunctionOps;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oip.oipc.oipcf.OipcfExecuteFixUpRuleException;
import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipch.OipchGenericRefHost;
import oracle.sysman.oip.oipc.oipck.OipckKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipck.OipckNoReferenceSpecifiedException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownBuilderException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipcr.OipcrExecuteRuleException;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Implements the Fixup actions for the packages checks.
public class PackageFixes
  {
    /* 
    Fields
    There will be two response files one storing variable PACKAGES which contains
    the list of packages to install. Installation of packages will be selected by assigning the variable
    INSTALL_PACKAGES to "true". The other response file, the enable file, contains the variable INSTALL_PACKAGES.
    The package name and the string "true" are concatenated along with the equals sign and combined to form a single string.
    This string is then added to the enable file. */
    public static final String PACKAGE_SEPARATOR = "-";
    // A space. This is used to separate packages.
    public static final String SEPARATOR = " ";
    //The packages to install will always be stored in a variable called PACKAGES. This field contains the variable name
    public static final String PACKAGE_STRING = "PACKAGES";
    //The suffix used for ocfs-tools install.
    public static final String OCFS_TOOLS = "_OCFS_TOOLS";
    //The suffix used for ocfs install.
    public static final String OCFS = "_OCFS";
    //The variable used to store whether the package is to be installed or not in the enable file will always start with these characters. 
    public static final String ENABLE_PACKAGE = "INSTALL_PACKAGES";
    //The variable RPM_BASE_URL is used to store the rpm paths.
    public static final String BASE_URL = "RPM_BASE_URL";

    public static final String ENABLE_STRING = "\"true\"";
    public static final String EQUALS = "=";
    public static final String APOSTROPHE = "\"";
    
    // Constants used for oracle rpm installations.
    public static final String ORACLE_PACKAGES_ENABLE = "ORACLE_PACKAGES_ENABLE";
    public static final String ORACLE_RPM_LOCATION = "ORACLE_RPM_LOCATION";
    public static final String ORACLE_PACKAGES = "ORACLE_PACKAGES";
    public static final String EXPORT_RPM_VARS = "EXPORT_RPM_VARS";
    
    
    // Fixup rule for selecting all packages. This implementation takes care of 
    // the common functionality.
    public static OipcfFixUpResult enablePackageInstall(OipcrIRulesEngine re, String refhost, OipcrIResult res, ArrayList outfiles)
    {
    	return enableAllPackageInstall(re, refhost, res, outfiles, "");
    }
    
    // Fixup rule for selecting ocfs-tools packages. This implementation takes care of 
    // the common functionality.
    public static OipcfFixUpResult enableOCFSToolsInstall(OipcrIRulesEngine re, String refhost, OipcrIResult res, ArrayList outfiles)
    {
    	return enableAllPackageInstall(re, refhost, res, outfiles, OCFS_TOOLS);
    }

    public static OipcfFixUpResult enableOCFSInstall(OipcrIRulesEngine re, String refhost, OipcrIResult res, ArrayList outfiles)
    {
    	return enableAllPackageInstall(re, refhost, res, outfiles, OCFS);
    }

    // Fixup rule for selecting all packages. This implementation takes care of 
    // the common functionality.
    public static OipcfFixUpResult enableAllPackageInstall(OipcrIRulesEngine re, String refhost, OipcrIResult res, ArrayList outfiles, String spPkg)
    {
      String sResponseFile = (String) outfiles.get(0);
      String sEnableFile = (String) outfiles.get(1);
      String baseUrl = null;
      
      // Check if the files exist
      if(sResponseFile == null || !(new File(sResponseFile).exists()))
      {
        OipcfFixUpResult oFixUpResult =
          new OipcfFixUpResult(OipcfFixUpResult.FAILED,
               new OipcfExecuteFixUpRuleException("FIXUP-002", OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-002")), outfiles);
        return oFixUpResult;
      }

      if(sEnableFile == null || !(new File(sEnableFile).exists()))
      {
        OipcfFixUpResult oFixUpResult =
          new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                new OipcfExecuteFixUpRuleException("FIXUP-001", OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-001")), outfiles);
        return oFixUpResult;
      }

      // Get the packages not installed from the rulesengine results.
      StringBuffer sPackageBuffer = new StringBuffer();
      OipcrResultDetails oResultDetails;
      String sExpectedPackage;
      Iterator iter = null;
      int nIndex;
      if(res != null)
        iter = res.getResultDetails();
      else
      {
        OipcfFixUpResult oFixUpResult =
          new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                new OipcfExecuteFixUpRuleException("FIXUP-003", OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-003")), outfiles);
        return oFixUpResult;
      }
      while(iter.hasNext())
      {
    	oResultDetails = (OipcrResultDetails) iter.next();
        if(oResultDetails.getResult() != 1) // Skip the passed packages
        {
          sExpectedPackage = (String) oResultDetails.getExpectedData();
          if(sExpectedPackage == null)
          {
            OipcfFixUpResult oFixUpResult =
              new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                  new OipcfExecuteFixUpRuleException("FIXUP-004", OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-004")), outfiles);
            return oFixUpResult;
          }
          
          if(spPkg.equals("")) {
              // Strip off the version and architecture info
              nIndex = sExpectedPackage.indexOf(PACKAGE_SEPARATOR);
              if(nIndex != -1)
                sExpectedPackage = sExpectedPackage.substring(0, nIndex);
          }
          else {
              try {
                  baseUrl = getBaseURL(re, refhost, spPkg);
              }
              catch (Exception e) {
                  baseUrl = null;
              }
          }
          sPackageBuffer.append(sExpectedPackage);
          sPackageBuffer.append(SEPARATOR);
        }                        
      } // Should have all the missing packages now

      // Add the enable packages string.
      try
      {
        instantiateEnableFile(sEnableFile, spPkg, true); // We are enabling package installation so we need to set the variable to TRUE
      }
      catch(IOException e)
      {
        OipcfFixUpResult oFixUpResult =
                new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                new OipcfExecuteFixUpRuleException(e), outfiles);
        return oFixUpResult;
      }
      
      // Add the package name to the response file.
      try
      {
        instantiateResponseFile(sResponseFile, sPackageBuffer.toString(), spPkg, baseUrl);
      }
      catch(IOException e)
      {
        OipcfFixUpResult oFixUpResult =
              new OipcfFixUpResult(OipcfFixUpResult.FAILED,
              new OipcfExecuteFixUpRuleException(e), outfiles);
        return oFixUpResult;
      }

      return new OipcfFixUpResult(OipcfFixUpResult.PASSED);
    }

    // addEnableString = true  => Use INSTALL_PACKAGES<spPkg>, followed by true
    // addEnableString = false => Use only spPkg, followed by true
    private static void instantiateEnableFile(String sEnableFile, String spPkg, boolean addEnableString) throws IOException
    {
      String enablePackage;
      if(addEnableString) {
          enablePackage = ENABLE_PACKAGE+spPkg;
      }
      else
          enablePackage = spPkg;

      String line;
      File oFile = new File(sEnableFile); 
      BufferedReader br = new BufferedReader(new FileReader(oFile));
      ArrayList fileContentsList = new ArrayList();
      boolean bCheck = false;

      // Get the contents of the file into ram for faster processing
      try
      {
        while((line = br.readLine()) != null)
          fileContentsList.add(line);
      }
      catch(IOException e)
      {
        String[] args = {sEnableFile};
        throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-005", args));
      }
      finally
      {
        try { br.close(); } catch(IOException e) { }
      }
          
      // Run through the arraylist and see if there are any fields which will start with the same name.
      // If there are such instances, overwrite them otherwise, create one and add it to the list.
      // All the entries in the enable file begin with the following variable which end with the required
      // package name.
      for(int i = 0; i < fileContentsList.size(); i++)
      {
        line = (String) fileContentsList.get(i);
        if(line.startsWith(enablePackage + EQUALS))
        {
          line = enablePackage + EQUALS + ENABLE_STRING;
          fileContentsList.set(i, line);
          bCheck = true;
          break;
        }
      }
      
      if(!bCheck)
      {
        line = enablePackage + EQUALS + ENABLE_STRING;
        fileContentsList.add(line);              
      }

      // Write the contents back to the file
    try
      {
        writeToFile(sEnableFile, fileContentsList);
      }
      catch(IOException e)
      {
        String[] args = {sEnableFile};
        throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-006", args));
      }
      return;
    }

    private static void instantiateResponseFile(String sResponseFile, String packageNames, String spPkg, String baseUrl) throws IOException
    {
      String packageString = PACKAGE_STRING + spPkg;
      String baseUrlString = BASE_URL + spPkg;
      String line = null;    	
      File oFile = new File(sResponseFile); 
      BufferedReader br = new BufferedReader(new FileReader(oFile));
      ArrayList fileContentsList = new ArrayList();
      
      // Get the contents of the file into ram for faster processing
      try
      {
        while((line = br.readLine()) != null)
          fileContentsList.add(line);
      }
      catch(IOException e)
      {
        String[] args = {sResponseFile};
        throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-005", args));
      }
      finally
      {
        try { br.close(); } catch(IOException e) { }
      }
    	
      boolean bCheckPackage = false;
      boolean bCheckUrl     = (baseUrl == null);
      // Run through the arraylist and see if there are any fields which will start with the same name.
      // If there are such instances, overwrite them otherwise, create one and add it to the list.
      for(int i = 0; i < fileContentsList.size(); i++)
      {
        line = (String) fileContentsList.get(i);
        // Search for the packages variable
        if(line.startsWith(packageString + EQUALS))
        {
          line = packageString + EQUALS + APOSTROPHE + packageNames + APOSTROPHE;
          fileContentsList.set(i, line);
          bCheckPackage = true; // We were able to find the packages variable.
        }
        if(baseUrl != null && line.startsWith(baseUrlString + EQUALS))
        {
          line = baseUrlString + EQUALS + APOSTROPHE + baseUrl + APOSTROPHE;
          fileContentsList.set(i, line);
          bCheckUrl = true; // We were able to find the base url variable.
        }
        
        if(bCheckPackage &&  bCheckUrl)
            break;
      }
      
      if(!bCheckPackage)
      {
          line = packageString + EQUALS + APOSTROPHE + packageNames + APOSTROPHE;
          fileContentsList.add(line);              
      }
      
      if(!bCheckUrl && baseUrl != null)
      {
        line = baseUrlString + EQUALS + APOSTROPHE + baseUrl + APOSTROPHE;
        fileContentsList.add(line);              
      }

      // Write the contents back to the file
      try
      {
        writeToFile(sResponseFile, fileContentsList);
      }
      catch(IOException e)
      {
        String[] args = {sResponseFile};
        throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-006", args));
      }
      return;
    	
    }

    // Write data contained in the ArrayList passed in to the file
    private static void writeToFile(String sFile, ArrayList fileContentsList) throws IOException
    {
      File oFile = new File(sFile); 
      String line;
      // write the list entries to the file
      BufferedWriter bw = new BufferedWriter(new FileWriter(oFile));
      try
      {
        for(int i = 0; i < fileContentsList.size(); i++)
        {
          line = (String) fileContentsList.get(i);
          bw.write(line, 0, line.length());
          bw.newLine();                
        }
      }
      finally
      {
        bw.close();
      }
      return;
    }

    // Returns the value of the first LOC variable under LOCS that is defined in the session context.
    private static String getBaseURL(OipcrIRulesEngine re, String sRefFile, String spPkg) throws OipcrExecuteRuleException, OipckUnknownKnowledgeSourceException, OipckNoReferenceSpecifiedException, OipckUnknownBuilderException, OipckKnowledgeSourceException {
        Node oNode = null;
        Node oAttrib = null;
        
        OipchGenericRefHost oGenRefHost = (OipchGenericRefHost)re.getRefKnowledgeSource("genrefhost", sRefFile);
        OiisVariableOwner oContext = (OiisVariableOwner)re.getKnowledgeSource("sessioncontext");
        
        Node oLocationsNode = oGenRefHost.getNode("LOCS");
        if(oLocationsNode == null)
        {
          String[] args = {sRefFile};
          throw new OipcrExecuteRuleException("S_NO_LOCS_INFO", OiixResourceBundle.getString("oracle.sysman.prov.prereqs.resources.PrereqsRuntimeRes", "S_NO_LOCS_INFO", args));
        }
        NodeList oNodes = oLocationsNode.getChildNodes();
        if(oNodes != null)
        {
          int iNodes = oNodes.getLength();
          for (int i=0;i<iNodes;i++)
          {
            oNode = oNodes.item(i);
            if(oNode.getNodeType() == Node.ELEMENT_NODE)
            {
              if(oNode.getNodeName().equalsIgnoreCase("LOC"))
              {
                NamedNodeMap oNodeAttribs = oNode.getAttributes();
                if(oNodeAttribs == null)
                {
                  String[] args = {sRefFile};
                  throw new OipcrExecuteRuleException("S_NO_ATTS_FOR_LOC_UNDER_LOCS", OiixResourceBundle.getString("oracle.sysman.prov.prereqs.resources.PrereqsRuntimeRes", "S_NO_ATTS_FOR_LOC_UNDER_LOCS", args));

                }
                oAttrib = oNodeAttribs.getNamedItem("VAR");
                String sLocVar = null;
                if(oAttrib == null)
                {
                  String[] args = {sRefFile};
                  throw new OipcrExecuteRuleException("S_NO_VAR_FOR_LOC_UNDER_LOCS", OiixResourceBundle.getString("oracle.sysman.prov.prereqs.resources.PrereqsRuntimeRes", "S_NO_VAR_FOR_LOC_UNDER_LOCS", args));

                }
                else
                {
                  sLocVar = oAttrib.getNodeValue();
                  OiisVariable oVar = oContext.getVariable(sLocVar);
                  if (oVar != null)
                  {
                    String sLoc = (String)oVar.getValue();
                    return sLoc;
                  }
                }
              }
            }
          }
        }
     	return null; 
    }
    
    public static OipcfFixUpResult enableOraclePackages(String enableFile, String responseFile, Map envVars, String rpmLocation, String[] pkgsToInstall)
    {
        final ArrayList outfiles = new ArrayList();
        outfiles.add(enableFile);
        outfiles.add(responseFile);
        // Add the enable packages string.
        try
        {
          instantiateEnableFile(enableFile, ORACLE_PACKAGES_ENABLE, false); // We are enabling package installation so we need to set the variable to TRUE
        }
        catch(IOException e)
        {
          OipcfFixUpResult oFixUpResult =
                  new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                  new OipcfExecuteFixUpRuleException(e), outfiles);
          return oFixUpResult;
        }
        List oParamValueList = new ArrayList();
        //Add environment Variables
        String listEnvVarName = null;
        if(envVars != null && !envVars.isEmpty())
        {
            Iterator sVarNameIterator = envVars.keySet().iterator();
            while(sVarNameIterator.hasNext())
            {
                String key = (String)sVarNameIterator.next();
                String value = (String)envVars.get(key);
                String param = key + "="+ "\"" + value + "\"";
                oParamValueList.add(param);
                if(listEnvVarName != null)
                    listEnvVarName = listEnvVarName + " " + key;
                else
                    listEnvVarName = key;
            }
        }
        String slistEnvVarName = EXPORT_RPM_VARS + '=' + '\"' + (listEnvVarName == null ? "" : listEnvVarName) + '\"';
        oParamValueList.add(slistEnvVarName);
        // Add rpm Location and package to install 
        String srpmLocation = ORACLE_RPM_LOCATION + '=' + '\"' + rpmLocation + '\"';
        oParamValueList.add(srpmLocation);
        String spkgsToInstall = null;
        if(pkgsToInstall != null && pkgsToInstall.length > 0 )
        {
            spkgsToInstall = ORACLE_PACKAGES + '=' + '\"' + OiixFunctionOps.implodeList(pkgsToInstall, " ") + '\"';
            oParamValueList.add(spkgsToInstall);
          
        }
        try
        {
          instantiateResponseFile(responseFile, oParamValueList);
        }
        catch(IOException e)
        {
          OipcfFixUpResult oFixUpResult =
                new OipcfFixUpResult(OipcfFixUpResult.FAILED,
                new OipcfExecuteFixUpRuleException(e), outfiles);
          return oFixUpResult;
        }
        return new OipcfFixUpResult(OipcfFixUpResult.PASSED);
    }
    
    private static void instantiateResponseFile(String sResponseFile, List paramValueList) throws IOException
    {
      String line = null;    	
      File oFile = new File(sResponseFile); 
      BufferedReader br = new BufferedReader(new FileReader(oFile));
      ArrayList fileContentsList = new ArrayList();
      
      // Get the contents of the file into ram for faster processing
      try
      {
        while((line = br.readLine()) != null)
          fileContentsList.add(line);
      }
      catch(IOException e)
      {
        String[] args = {sResponseFile};
        throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-005", args));
      }
      finally
      {
        try { br.close(); } catch(IOException e) { }
      }
    	
      boolean bCheck = false;
      String sCompareString = null;
      String sResultString = null;
      List oAbsentParamList = new ArrayList();
      // Run through the arraylist and see if there are any fields which will start with the same name.
      // If there are such instances, overwrite them otherwise, collect them to append to the list.
      for(int i = 0; i < paramValueList.size(); i++)
      {
         bCheck = false;
         sResultString = (String)paramValueList.get(i);
         sCompareString = sResultString.substring(0, sResultString.indexOf("=") + 1);
         for(int j = 0; j < fileContentsList.size(); j++)
         {
           line = (String) fileContentsList.get(j);
           if(line.startsWith(sCompareString))
           {
             line = sResultString;
             fileContentsList.set(j, line);
             bCheck = true; // We were able to find the variable.
             break;
           }
         }
         
         if(!bCheck)            
             oAbsentParamList.add(sResultString);
        
      }
      // Add new param-value to the response file
      fileContentsList.addAll(oAbsentParamList);
      
      // Write the contents back to the file
      try
      {
        writeToFile(sResponseFile, fileContentsList);
      }
      catch(IOException e)
      {
        String[] args = {sResponseFile};
        throw new IOException(OiixResourceBundle.getString("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes", "FIXUP-006", args));
      }
      return;
    	
    }

}
