/*
 * Starts the launcher on a temporary environment directory and sends HTTP requests to it. The
 * tests check that XML tokenizing is set to the report tokenizer, that platform ops answer 200
 * with a message saying they are unavailable, and that an unknown op gets a 404. The launcher is
 * stopped in finally, so a failed assertion still shuts the server down.
 */
package com.fr.start;

import com.fr.base.BaseXMLUtils;
import com.fr.xml.ReportXMLUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start job: the launcher starts the BI module (an engine module) through ModuleContext, and
 * Jetty hands each request to the Service its op names.
 */
public class StartTest {

    @Test
    public void theServerAnswersTheRegisteredServicesAndRefusesAnUnknownOp(@TempDir File env) throws Exception {
        Launcher launcher = new Launcher();
        // Port 0 is passed in, and the port the server actually uses is read back from getPort.
        launcher.start(env.getPath(), 0, Launcher.MODULE);
        try {
            assertTrue(BaseXMLUtils.Object_Tokenizer instanceof ReportXMLUtils.ReportObjectTokenizer);
            String base = "http://localhost:" + launcher.getPort() + "/?op=";
            assertEquals("200 platform service qD is not available here", get(base + "qD"));
            // A sessionID parameter does not change the answer: the op is still refused with a 200
            // status.
            assertEquals("200 platform service XC is not available here", get(base + "XC&sessionID=1"));
            String unknown = get(base + "nothing");
            assertTrue(unknown.startsWith("404 unknown op: nothing"));
            // The 404 body also names fr_bi_design.
            assertTrue(unknown.contains("fr_bi_design"));
        } finally {
            launcher.stop();
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int status = c.getResponseCode();
        // HttpURLConnection throws from getInputStream when the status is 400 or higher, so the
        // error stream is read instead.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        in.close();
        // The status and body are joined with a space, so one string comparison checks both.
        return status + " " + new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
