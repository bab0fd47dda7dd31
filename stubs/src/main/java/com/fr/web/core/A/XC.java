// Stands in for one of the reporting platform's web services: a plain Service (see PlainService)
// that owns a timer, which the engine module cancels when it stops.
package com.fr.web.core.A;

import java.util.Timer;

public class XC extends PlainService {

    public static Timer Ò = new Timer("XC", true);
}
