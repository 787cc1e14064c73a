/*
 * Tests PackageFixes, whose rules write package names to the response file and enable flags to the
 * enable file. enablePackageInstall keeps only the leading name of each failed package. The
 * enableOCFS rules keep the full name and also look up a base URL through the rules engine: the
 * reference host's LOCS element names LOC variables, and the session context gives their values.
 * enableOraclePackages takes paths and values directly instead of a check result.
 */
package oracle.sysman.prov.fixup;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.oii.oiis.OiisVariable;
import oracle.sysman.oii.oiis.OiisVariableOwner;
import oracle.sysman.oip.oipc.oipch.OipchGenericRefHost;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;

import org.junit.Test;
import org.xml.sax.InputSource;

public class PackageFixesTest extends FixUpTestCase
{
  /**
   * Of the two LOC variables, the engine defines only RPM_LOC2, so any base URL that gets written
   * can only come from that second one.
   */
  private static final String LOCS = "<HOST><LOCS><LOC VAR=\"RPM_LOC1\"/><LOC VAR=\"RPM_LOC2\"/></LOCS></HOST>";
  private static final String URL = "file:///mnt/rpms/el5";

  // A rules engine whose reference host is the given XML, and whose session context defines RPM_LOC2 only.
  private static OipcrIRulesEngine engine(String sRefHostXml) throws Exception
  {
    final OipchGenericRefHost oRefHost = new OipchGenericRefHost(DocumentBuilderFactory.newInstance()
        .newDocumentBuilder().parse(new InputSource(new StringReader(sRefHostXml))));
    final OiisVariableOwner oContext = name -> name.equals("RPM_LOC2") ? new OiisVariable(URL) : null;
    // The engine hands out the parsed reference host only for the name genrefhost and the context
    // only for sessioncontext, and it returns null for any other name.
    return new OipcrIRulesEngine()
    {
      public Object getRefKnowledgeSource(String name, String refHost)
      {
        return name.equals("genrefhost") ? oRefHost : null;
      }

      public Object getKnowledgeSource(String name)
      {
        return name.equals("sessioncontext") ? oContext : null;
      }
    };
  }

  @Test
  public void writesPackageNamesAndEnablesTheirInstall() throws IOException
  {
    assertPassed(PackageFixes.enablePackageInstall(null, null, result(failed("libaio-0.3.109-x86_64"),
        failed("sysstat-9.0.4-x86_64"), passed("make-3.81-x86_64")), outfiles));
    // Only the leading name of each package is kept, so libaio-0.3.109-x86_64 becomes libaio. make
    // passed and is left out.
    assertLines(response, "PACKAGES=\"libaio sysstat \"");
    assertLines(enable, "INSTALL_PACKAGES=\"true\"");
  }

  @Test
  public void keepsOcfsEntriesWhenWritingAllPackages() throws IOException
  {
    write(response, "RPM_BASE_URL=\"" + URL + "\"", "RPM_BASE_URL_OCFS=\"" + URL + "\"", "PACKAGES_OCFS=\"ocfs2 \"");
    write(enable, "INSTALL_PACKAGES_OCFS=\"true\"");
    assertPassed(PackageFixes.enablePackageInstall(null, null, result(failed("libaio-0.3.109-x86_64")), outfiles));
    // Lines with other keys stay in place and PACKAGES is appended. The enable file likewise keeps
    // INSTALL_PACKAGES_OCFS.
    assertLines(response, "RPM_BASE_URL=\"" + URL + "\"", "RPM_BASE_URL_OCFS=\"" + URL + "\"", "PACKAGES_OCFS=\"ocfs2 \"",
        "PACKAGES=\"libaio \"");
    assertLines(enable, "INSTALL_PACKAGES_OCFS=\"true\"", "INSTALL_PACKAGES=\"true\"");
  }

  @Test
  public void writesOcfsPackagesWithTheirBaseUrl() throws Exception
  {
    OipcrIRulesEngine re = engine(LOCS);
    // refhost.xml is only passed through as the reference host name. The engine ignores it and
    // returns the parsed LOCS document.
    assertPassed(PackageFixes.enableOCFSInstall(re, "refhost.xml", result(failed("ocfs2-2.6.18-1.4.4-1.el5")), outfiles));
    assertPassed(PackageFixes.enableOCFSToolsInstall(re, "refhost.xml",
        result(failed("ocfs2-tools-1.4.4-1.el5.x86_64")), outfiles));
    // Each rule writes its package line followed by its base URL key, so the two calls leave four
    // lines in call order.
    assertLines(response, "PACKAGES_OCFS=\"ocfs2-2.6.18-1.4.4-1.el5 \"", "RPM_BASE_URL_OCFS=\"" + URL + "\"",
        "PACKAGES_OCFS_TOOLS=\"ocfs2-tools-1.4.4-1.el5.x86_64 \"", "RPM_BASE_URL_OCFS_TOOLS=\"" + URL + "\"");
    assertLines(enable, "INSTALL_PACKAGES_OCFS=\"true\"", "INSTALL_PACKAGES_OCFS_TOOLS=\"true\"");
  }

  @Test
  public void replacesPackagesAndBaseUrlInPlace() throws Exception
  {
    write(response, "PACKAGES_OCFS_TOOLS=\"old\"", "# rpms", "RPM_BASE_URL_OCFS_TOOLS=\"old\"");
    assertPassed(PackageFixes.enableOCFSToolsInstall(engine(LOCS), "refhost.xml",
        result(failed("ocfs2-tools-1.4.4-1.el5.x86_64")), outfiles));
    // Existing keys are replaced in place even when another line lies between them, and the
    // comment line stays.
    assertLines(response, "PACKAGES_OCFS_TOOLS=\"ocfs2-tools-1.4.4-1.el5.x86_64 \"", "# rpms",
        "RPM_BASE_URL_OCFS_TOOLS=\"" + URL + "\"");
  }

  @Test
  public void leavesOutTheBaseUrlWithoutLocs() throws Exception
  {
    // With no LOCS element, the rule still passes but writes no RPM_BASE_URL_OCFS_TOOLS line.
    assertPassed(PackageFixes.enableOCFSToolsInstall(engine("<HOST/>"), "refhost.xml",
        result(failed("ocfs2-tools-1.4.4-1.el5.x86_64")), outfiles));
    assertLines(response, "PACKAGES_OCFS_TOOLS=\"ocfs2-tools-1.4.4-1.el5.x86_64 \"");
  }

  @Test
  public void writesOraclePackagesWithTheirEnvironment() throws IOException
  {
    // A LinkedHashMap keeps insertion order, which the expected lines rely on. Each variable
    // becomes its own line, then EXPORT_RPM_VARS lists their names in that same order.
    Map envVars = new LinkedHashMap();
    envVars.put("RPM_DB", "/var/lib/rpm");
    envVars.put("RPM_OPTS", "--nodeps");
    // The enable path comes first and the response path second, the reverse of the outfiles order.
    assertPassed(PackageFixes.enableOraclePackages(enable.getPath(), response.getPath(), envVars, "/mnt/oracle/rpms",
        new String[] {"oracle-validated", "oracleasm"}));
    assertLines(response, "RPM_DB=\"/var/lib/rpm\"", "RPM_OPTS=\"--nodeps\"", "EXPORT_RPM_VARS=\"RPM_DB RPM_OPTS\"",
        "ORACLE_RPM_LOCATION=\"/mnt/oracle/rpms\"", "ORACLE_PACKAGES=\"oracle-validated oracleasm\"");
    assertLines(enable, "ORACLE_PACKAGES_ENABLE=\"true\"");
  }
}
