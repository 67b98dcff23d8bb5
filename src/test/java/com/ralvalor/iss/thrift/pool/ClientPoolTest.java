/*
 * Tests a pool of Thrift RPC clients against a real echo server that is started once on a fixed
 * local port for the whole class. Each test gets a fresh pool, built from its own factory and a
 * default-constructed config, and closes that pool afterwards, so clients never carry over between
 * tests.
 */
package com.ralvalor.iss.thrift.pool;

import com.ralvalor.iss.thrift.stub.RPCManagerServer;
import com.ralvalor.iss.thrift.stub.RPCManagerStub;

import java.net.ConnectException;
import java.util.NoSuchElementException;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TTransportException;
import org.junit.*;

import static org.junit.Assert.*;

public class ClientPoolTest {
    private static final int PORT = 19090;
    private static TServer server;
    /**
     * An instance field, so JUnit's new instance per test gives each test its own factory and
     * pool.
     */
    private final ClientFactory factory = ClientFactory.builder().host("localhost").port(PORT).timeout(3000).build();
    private final GenericObjectPool<RPCManagerStub.Client> pool = new GenericObjectPool<>(factory, new ClientConfig());

    @BeforeClass
    public static void startServer() throws Exception {
        server = RPCManagerServer.start(PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closePool() {
        pool.close();
    }

    @Test
    public void borrowedClientEchoesAndNoServerFailsToConnect() throws Exception {
        assertEquals("hi", pool.borrowObject().echo("hi").getValue());
        try {
            // Nothing listens on PORT + 1, so creating a client on borrow is expected to fail with
            // a connection error.
            new GenericObjectPool<>(ClientFactory.builder().host("localhost").port(PORT + 1).timeout(3000).build())
                    .borrowObject();
            fail();
        } catch (TTransportException e) {
            assertTrue(e.getCause() instanceof ConnectException);
        }
    }

    @Test
    public void closedClientIsDestroyedAndReplacedOnBorrow() throws Exception {
        RPCManagerStub.Client client = pool.borrowObject();
        // Closing the transport directly makes the client unusable while it is still checked out
        // of the pool.
        client.getInputProtocol().getTransport().close();
        pool.returnObject(client);
        RPCManagerStub.Client next = pool.borrowObject();
        assertNotSame(client, next);
        // The count of 1 shows the pool dropped exactly the closed client instead of handing it
        // out again.
        assertEquals(1, pool.getDestroyedCount());
        assertEquals("hi", next.echo("hi").getValue());
    }

    @Test
    public void destroyClosesTransportAndTwiceIsHarmless() throws Exception {
        RPCManagerStub.Client client = pool.borrowObject();
        pool.invalidateObject(client);
        assertFalse(client.getInputProtocol().getTransport().isOpen());
        // Destroying an already-closed client through a fresh wrapper must not throw; the test
        // passes only if it doesn't.
        factory.destroyObject(new DefaultPooledObject<>(client));
    }

    @Test
    public void eleventhBorrowWaitsThenFails() throws Exception {
        // None of these ten are returned, so the pool stays fully checked out.
        for (int i = 0; i < 10; i++) {
            pool.borrowObject();
        }
        long start = System.currentTimeMillis();
        try {
            pool.borrowObject();
            fail();
        } catch (NoSuchElementException e) {
            // The failure is expected only after waiting at least 5000 ms, not at once.
            assertTrue(System.currentTimeMillis() - start >= 5000);
        }
    }
}
