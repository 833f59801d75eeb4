/*
 * Checks MDAdRequest end to end against real HTTP servers. The shared server from SdkTest covers
 * the success case and an unknown slot. A throwaway local server, whose answer is fixed by the
 * query string, covers each failure branch. requestAd's result is compared with error codes or
 * cast to MDAdModel, so one helper covers both outcomes. Each case repoints the static
 * MDAdRequest.serverUrl before requesting.
 */
package com.evtabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtabex.sdk.self.MDAdRequest;
import com.evtabex.sdk.yq.MDAdLoadHelper;
import com.evtabex.sdk.yq.MDAdModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AdRequestTest extends SdkTest {

    @Test
    public void aKnownCodeIdGetsItsAdWithEveryField() {
        // Every URL in the ad is rooted at the test server's own port, so the expected values are
        // built from base.
        MDAdModel ad = ad();
        String base = "http://127.0.0.1:" + server.port();
        assertEquals("ad-1001", ad.getAdId());
        assertEquals("com.example.game", ad.getAppId());
        assertEquals("Star Game", ad.getAppName());
        assertEquals("Star Game", ad.getTitle());
        assertEquals("Play the stars tonight", ad.getDesc());
        assertEquals(4, ad.getInteractionType());
        assertEquals(300, ad.getImageWidth());
        assertEquals(150, ad.getImageHeight());
        assertEquals(base + "/image/ad-1001.png?w=64&h=64", ad.getAppIcon());
        assertEquals(base + "/landing/ad-1001", ad.getLinkUrl());
        assertEquals(base + "/image/ad-1001.png?w=300&h=150", ad.getImageUrls().get(0));
        assertEquals(base + "/click/ad-1001", ad.getClickUrls().get(0));
        assertEquals(base + "/imp/ad-1001", ad.getImpUrls().get(0));
        assertTrue(ad.getVideoUrls().isEmpty());
    }

    @Test
    public void eachFailureAnswersItsErrorCode() throws IOException {
        // An unknown code id still gets a well-formed answer, just one without info.
        assertEquals(MDAdLoadHelper.API_ERROR_LACK_INFO_FIELD, requestAd("no-such-slot"));
        HttpServer own = serve();
        try {
            String base = "http://127.0.0.1:" + own.getAddress().getPort() + "/";
            // One body per parse stage: an empty body fails the trim check, HTML fails Gson,
            // {"code":0} lacks data, an explicit null info counts as missing, and an array under
            // data makes getAsJsonObject throw.
            Object[][] cases = {
                    {"", MDAdLoadHelper.API_ERROR_NO_RESPONSE},
                    {"<html>busy</html>", MDAdLoadHelper.API_ERROR_INVALID_JSON_DATA},
                    {"{\"code\":0}", MDAdLoadHelper.API_ERROR_LACK_DATA_FIELD},
                    {"{\"data\":{\"info\":null}}", MDAdLoadHelper.API_ERROR_LACK_INFO_FIELD},
                    {"{\"data\":[1]}", MDAdLoadHelper.API_ERROR_EXCEPTION},
            };
            for (Object[] c : cases) {
                MDAdRequest.serverUrl = base + "?body=" + URLEncoder.encode((String) c[0], "UTF-8");
                // The body doubles as the assertion message, so a failure names its case.
                assertEquals((String) c[0], c[1], requestAd("splash-1"));
            }
            // A 500 with a valid JSON body still answers NO_RESPONSE, since the body of a non-2xx
            // answer is never read.
            MDAdRequest.serverUrl = base + "?status=500&body=%7B%7D";
            assertEquals(MDAdLoadHelper.API_ERROR_NO_RESPONSE, requestAd("splash-1"));
        } finally {
            own.stop(0);
        }
        // The server is stopped, so nothing listens on that port any more and onFailure answers
        // NO_RESPONSE.
        MDAdRequest.serverUrl = "http://127.0.0.1:" + own.getAddress().getPort() + "/";
        assertEquals(MDAdLoadHelper.API_ERROR_NO_RESPONSE, requestAd("splash-1"));
    }

    @Test
    public void toJsonWritesTheAnswersShape() throws IOException {
        MDAdModel ad = ad();
        HttpServer own = serve();
        try {
            // Wrapping toJson's output in data.info and parsing it back must give the same JSON,
            // so toJson and the parser agree on field names.
            MDAdRequest.serverUrl = "http://127.0.0.1:" + own.getAddress().getPort() + "/?body="
                    + URLEncoder.encode("{\"data\":{\"info\":" + ad.toJson() + "}}", "UTF-8");
            assertEquals(ad.toJson(), ((MDAdModel) requestAd("splash-1")).toJson());
        } finally {
            own.stop(0);
        }
    }

    /** A server of the test's own that answers ?status=..&body=.. with that status and body. */
    private static HttpServer serve() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", exchange -> {
            String body = "";
            int status = 200;
            // Each pair is split at its first "=". The body is URL-decoded and any other key is
            // taken as the status, so ?status=500&body=%7B%7D gives 500 and {}.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("body")) {
                    body = URLDecoder.decode(kv[1], "UTF-8");
                } else {
                    status = Integer.parseInt(kv[1]);
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body at all, while 0 would mean chunked
            // output.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        own.start();
        return own;
    }
}
