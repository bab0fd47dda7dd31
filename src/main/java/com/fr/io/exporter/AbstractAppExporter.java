/*
 * Base for app exporters; its page-set export always throws UnsupportedOperationException unless a
 * subclass overrides it.
 */
package com.fr.io.exporter;

import com.fr.base.page.PageSetProvider;

import java.io.OutputStream;

public abstract class AbstractAppExporter implements AppExporter {
    public void export(OutputStream out, PageSetProvider pageSetProvider) throws Exception {
        throw new UnsupportedOperationException();
    }
}
