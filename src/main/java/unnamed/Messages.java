/*
 * Holds the current locale and resource bundle used for UI text lookups, plus a list of objects
 * registered for retranslation. setLocale must run before register or getString, because it
 * creates both the bundle and the binding list. translateAll reloads the bundle for the current
 * locale and pushes fresh text to each registered object according to its type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public final class Messages {
  private static final Locale dutchLocale= new Locale("nl", "nl");
  private static final Locale[] supportedLocales=
    { Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH, dutchLocale };
  private static Locale currentLocale;
  private static ArrayList pendingBindings;
  public static ResourceBundle bundle;

  public static void setLocale(Locale locale) {
    currentLocale= locale;

    // A null locale falls back to English, the first supported locale.
    if (currentLocale == null)
      currentLocale= supportedLocales[0];
	bundle= ResourceBundle.getBundle("com/beldetec/resources/language/LanguageResources", currentLocale);

    // Replaces the binding list, so objects registered before a locale change are no longer
    // retranslated.
    pendingBindings= new ArrayList();
  }

  public static void register(Object o, String label) {
    pendingBindings.add(new TaggedValue(o, label));
  }

  public static String getString(String key) {
    return bundle.getString(key);
  }

  public static void translateAll() {
	  bundle= ResourceBundle.getBundle("com/beldetec/resources/language/LanguageResources", currentLocale);
    for (int i= 0; i < pendingBindings.size(); i++) {
      TaggedValue entry= (TaggedValue) pendingBindings.get(i);
      String label= entry.label;
      Object value= entry.value;

      try {
        String text= bundle.getString(label);

        if (value instanceof AbstractButton) {
          ((AbstractButton) value).setText(text);
        }

        if (value instanceof javax.swing.JFrame) {
          ((JFrame) value).setTitle(text);
        }

        if (value instanceof JLabel) {
          ((JLabel) value).setText(text);
        }

        if (value instanceof TitledBorder) {
          ((TitledBorder) value).setTitle(text);
        }

        // The tooltip key is the label key with TTT appended; a missing text or tooltip key is
        // swallowed by the catch, which skips the rest of that entry and moves to the next one.
        String tooltip= bundle.getString(label + "TTT");
          ((JComponent) value).setToolTipText(tooltip);
      } catch (MissingResourceException exception) {
		  }
    }
  }
}
