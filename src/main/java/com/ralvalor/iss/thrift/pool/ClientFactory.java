/*
 * Creates, checks and closes pooled Thrift clients for one host and port, using a framed socket
 * with the binary protocol. The pool calls create to open a connection, validateObject to send an
 * echo and compare the reply, and destroyObject to close the socket. Host, port and timeout come
 * from the builder.
 */
package com.ralvalor.iss.thrift.pool;

import com.ralvalor.iss.thrift.datatype.ResStr;
import com.ralvalor.iss.thrift.stub.RPCManagerStub;

import lombok.Builder;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * factory 的工厂方法
 * <p>
 */
@Builder
public class ClientFactory  extends BasePooledObjectFactory<RPCManagerStub.Client> {
    private static final Logger log = LoggerFactory.getLogger(ClientFactory.class);

    private final String host;

    private final int port;

    /**
     * Passed to TSocket as its timeout in milliseconds.
     */
    private final int timeout;

    @Override
    public RPCManagerStub.Client create() throws Exception {
        TTransport transport = new TFramedTransport(new TSocket(host, port, timeout));
        // A new socket is not yet connected, so open connects now and a failure makes create
        // throw.
        if(!transport.isOpen()){
            transport.open();
        }
        TProtocol protocol = new TBinaryProtocol(transport);
        return new RPCManagerStub.Client(protocol);
    }

    @Override
    public PooledObject<RPCManagerStub.Client> wrap(RPCManagerStub.Client client) {
        return new DefaultPooledObject<RPCManagerStub.Client>(client);
    }


    public boolean validateObject(PooledObject<RPCManagerStub.Client> clientPooledObject) {
        try {
            // The client uses one protocol for input and output, so this transport is the whole
            // connection.
            TTransport transport = clientPooledObject.getObject().getInputProtocol().getTransport();
            if(!transport.isOpen()){
                return false;
            }
            // The round trip proves the server answers. Any exception, such as a timeout, counts
            // as invalid.
            ResStr resStr = clientPooledObject.getObject().echo("OK");

            return "OK".equals(resStr.getValue());
        } catch (Exception e) {
            // 如果测试异常 就返回失败
            return false;
        }
    }

    /**
     * Closes only when still open, so destroying an already-closed client does nothing.
     */
    public void destroyObject(PooledObject<RPCManagerStub.Client> clientPooledObject) {
        if(clientPooledObject.getObject().getInputProtocol().getTransport().isOpen()){
            clientPooledObject.getObject().getInputProtocol().getTransport().close();
        }
    }

}
