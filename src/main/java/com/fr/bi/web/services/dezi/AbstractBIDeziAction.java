package com.fr.bi.web.services.dezi;

import com.fr.web.core.ActionCMD;

/**
 * Base of the analysis page ("dezi") commands.
 */
public abstract class AbstractBIDeziAction implements ActionCMD {
}
