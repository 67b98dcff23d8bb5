package com.ralvalor.iss.thrift.stub;

import com.ralvalor.iss.thrift.datatype.ResStr;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Stand-in for the RPC manager server, which cannot be had here: serves RPCManagerStub over a framed
 * transport with the binary protocol, a thread per connection, and echoes each message back.
 */
public class RPCManagerServer implements RPCManagerStub.Iface {

    @Override
    public ResStr echo(String msg) {
        return new ResStr(msg);
    }

    /** Serves in a background thread; the caller stops the returned server. */
    public static TServer start(int port) throws TTransportException {
        TServer server = new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(port))
                .processor(new RPCManagerStub.Processor<>(new RPCManagerServer()))
                .transportFactory(new TFramedTransport.Factory())
                .protocolFactory(new TBinaryProtocol.Factory()));
        new Thread(server::serve).start();
        return server;
    }

    public static void main(String[] args) throws TTransportException {
        start(Integer.parseInt(args[0]));
    }
}
