package com.fr.bi.aconfig;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.CubeTestBase;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The login user's own value of a column, for row rights: looked up in the column's table by the
 * user name field biconnection.xml names.
 */
public class LoginUserInfoTest extends CubeTestBase {

    @Test
    public void theLoginUsersValueIsLookedUpByName() throws Exception {
        assertNull(BIConnectionManager.getInstance().getLoginUserInfo());
        CubeManager.getCubeManager().generateCubes();
        Files.write(new File(env, "biconnection.xml").toPath(), "<BIConnectionManager><BILoginUserInfo user_field=\"RNAME\"/></BIConnectionManager>".getBytes("UTF-8"));
        FRContext.setCurrentEnv(new Env(env.getPath()));
        BILoginUserInfo info = BIConnectionManager.getInstance().getLoginUserInfo();
        assertEquals("N", info.getFieldValue("North", column(REGION, "CODE").createColumnKey()));
        assertNull(info.getFieldValue("Nobody", column(REGION, "CODE").createColumnKey()));
    }
}
