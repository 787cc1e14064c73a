// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oii.oiix;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class OiixResourceBundle
{
  // Returns the text of the key in the named resource bundle.
  public static String getString(String bundleName, String key)
  {
    return ResourceBundle.getBundle(bundleName).getString(key);
  }

  // Returns the text of the key in the named resource bundle, with {0}... filled from args.
  public static String getString(String bundleName, String key, String[] args)
  {
    return MessageFormat.format(getString(bundleName, key), (Object[]) args);
  }
}
