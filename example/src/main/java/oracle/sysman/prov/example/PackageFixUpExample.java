/*
 * Runs PackageFixes.enablePackageInstall once on a fixed result, then prints its status, the
 * contents of both files afterwards, and the four install type names from CompRes. The
 * command-line paths become outfiles in the given order, so the response file must be named first.
 * It exits with 2 on wrong usage, with 1 when the rule does not pass, and normally otherwise.
 */
package oracle.sysman.prov.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ResourceBundle;

import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;
import oracle.sysman.prov.fixup.PackageFixes;

// Does the checker's part for the package fix-up: hands it the result of a package check,
// with two packages missing, and the response and enable files named on the command line.
public class PackageFixUpExample
{
  public static void main(String[] args) throws IOException
  {
    if (args.length != 2)
    {
      System.err.println("usage: PackageFixUpExample <response file> <enable file>");
      // Exits before args is used, so all later code can count on exactly two entries.
      System.exit(2);
    }
    // A growable copy of args whose order, response then enable, is the order the rule expects.
    ArrayList outfiles = new ArrayList(Arrays.asList(args));

    // The result of the package check: 1 is passed, any other code is failed.
    OipcrIResult res = new OipcrIResult()
    {
      public Iterator getResultDetails()
      {
        return Arrays.asList(new OipcrResultDetails(7, "libaio-0.3.109-x86_64", null),
                             new OipcrResultDetails(7, "sysstat-9.0.4-x86_64", null),
                             new OipcrResultDetails(1, "make-3.81-x86_64", "make-3.81-x86_64")).iterator();
      }

      public int getComputedResult()
      {
        // Code 7 makes the whole check failed, so the rule acts on the failed details: libaio and
        // sysstat, but not the passed make.
        return 7;
      }
    };

    OipcfFixUpResult oFixUpResult = PackageFixes.enablePackageInstall(null, null, res, outfiles);
    boolean bPassed = oFixUpResult.getStatus() == OipcfFixUpResult.PASSED;
    // The message is read only when the status is not PASSED. For a missing file it is a
    // FixUpRuntimeRes text, as FailureResultsTest shows.
    System.out.println(bPassed ? "PASSED" : "FAILED: " + oFixUpResult.getException().getMessage());

    String[] sTitles = {"Response file ", "Enable file "};
    // sTitles is indexed by position in args, which main has already limited to two entries.
    for (int i = 0; i < args.length; i++)
    {
      File oFile = new File(args[i]);
      // A file that does not exist is reported instead of read, because Files.readAllLines would
      // throw NoSuchFileException on it.
      System.out.println(sTitles[i] + args[i] + (oFile.exists() ? ":" : ": does not exist"));
      if (oFile.exists())
        for (String line : Files.readAllLines(oFile.toPath()))
          System.out.println("  " + line);
    }

    // Loaded from the class path by its full name. getBundle throws MissingResourceException if no
    // such bundle exists, ending main.
    ResourceBundle oCompRes =
      ResourceBundle.getBundle("Components.oracle.glcm.osys.core.v13_9_1_0_0.resources.CompRes");
    String[] sKeys = {"Typical_ALL", "Minimum_ALL", "Complete_ALL", "Custom_ALL"};
    System.out.print("Install types:");
    for (int i = 0; i < sKeys.length; i++)
      System.out.print(" " + oCompRes.getString(sKeys[i]));
    System.out.println();

    // The exit code is set only after all output is printed, so both files and the install types
    // are shown even when the rule fails.
    if (!bPassed)
      System.exit(1);
  }
}
