// Stands in for the reporting platform's repository helper: the session of a request repository.
package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

public class RepositoryHelper {
    public static SessionIDInfor getSessionIDInfor(Repository repository) {
        return ((ReportRepositoryDeal) repository).getSessionIDInfor();
    }
}
