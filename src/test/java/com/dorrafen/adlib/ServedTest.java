package com.dorrafen.adlib;

import org.junit.After;
import org.junit.Before;

/** A test with the sample content served on 127.0.0.1 for its whole run. */
public abstract class ServedTest extends AppTest {
    protected ContentServer server;

    @Before
    public void serve() throws Exception {
        server = new ContentServer();
    }

    @After
    public void stopServing() {
        server.stop();
    }
}
