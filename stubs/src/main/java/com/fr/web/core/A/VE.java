// Stands in for one of the reporting platform's web services: a plain Service (see PlainService).
package com.fr.web.core.A;

public class VE extends PlainService {
}
