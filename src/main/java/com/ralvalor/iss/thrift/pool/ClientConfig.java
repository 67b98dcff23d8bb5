/*
 * Default pool settings for Thrift RPC clients: at most 10 clients and 5 idle, borrowers wait up
 * to 5 seconds, and idle clients are checked every 30 seconds.
 */
package com.ralvalor.iss.thrift.pool;

import com.ralvalor.iss.thrift.stub.RPCManagerStub;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class ClientConfig extends GenericObjectPoolConfig<RPCManagerStub.Client> {

    public ClientConfig() {
        setMaxIdle(5);
        setMinIdle(1);
        setMaxTotal(10);
        setMinEvictableIdleTimeMillis(30000);
        setTimeBetweenEvictionRunsMillis(30000);
        // A client is validated on each borrow, so a dead connection is replaced rather than
        // handed out.
        setTestOnBorrow(true);
        setTestOnReturn(false);
        setTestWhileIdle(true);
        setMaxWaitMillis(5000);
        setLifo(true);
        setBlockWhenExhausted(true);
        setNumTestsPerEvictionRun(3);
    }

}
