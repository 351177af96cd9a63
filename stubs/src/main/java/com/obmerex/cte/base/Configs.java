// Stand-in for the platform's (CTE) settings, not the platform's code: reads cte.properties from the config folder.
package com.obmerex.cte.base;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class Configs {
    private static KeyedCompoundedElement settings;

    public static synchronized Object getSettings() {
        if (settings == null) {
            Properties props = new Properties();
            try (Reader in = new InputStreamReader(new FileInputStream(CTEConstance.genFilePath("/cte.properties")), "UTF-8")) {
                props.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the settings: " + e.getMessage(), e);
            }
            settings = new KeyedCompoundedElement();
            for (String name : props.stringPropertyNames()) {
                settings.setValueAt(name, props.getProperty(name));
            }
        }
        return settings;
    }

    public static String getTID() {
        return Thread.currentThread().getName();
    }
}
