namespace java com.ralvalor.iss.thrift.stub

include "datatype.thrift"

service RPCManagerStub {
    datatype.ResStr echo(1: string msg)
}
