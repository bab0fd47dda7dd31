// Stands in for the reporting platform: a check run on submitted data.
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

public interface Verifier extends XMLable {
    void execute(Calculator calculator) throws Exception;

    int getType();

    String getMessage();

    String[] getColumnRows();
}
