/*
 * Tests the two OCFSPackageFixes rules. enableLoadModule writes the expected private node names
 * unchanged, while enablePackageInstall writes failed package names with their versions, each
 * followed by a space. Each rule appends its enable key after any key already in the enable file.
 */
package oracle.sysman.prov.fixup;

import java.io.IOException;

import org.junit.Test;

public class OCFSPackageFixesTest extends FixUpTestCase
{
  @Test
  public void writesPrivateNodesAndEnablesTheModule() throws IOException
  {
    assertPassed(OCFSPackageFixes.enableLoadModule(null, null, result(failed("node1-priv node2-priv")), outfiles));
    assertLines(response, "PRIVATE_NODES=\"node1-priv node2-priv\"");
    assertLines(enable, "INSTALL_OCFS_MODULE=\"true\"");
  }

  @Test
  public void writesRpmsWithVersionsAndEnablesTheirInstall() throws IOException
  {
    write(enable, "INSTALL_OCFS_MODULE=\"true\"");
    assertPassed(OCFSPackageFixes.enablePackageInstall(null, null, result(failed("ocfs2-tools-1.4.4-1.el5.x86_64"),
        passed("ocfs2console-1.4.4-1.el5.x86_64")), outfiles));
    assertLines(response, "OCFS_RPMS=\"ocfs2-tools-1.4.4-1.el5.x86_64 \"");
    assertLines(enable, "INSTALL_OCFS_MODULE=\"true\"", "INSTALL_OCFS=\"true\"");
  }
}
