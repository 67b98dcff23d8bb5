namespace java com.ralvalor.iss.thrift.datatype

struct ResStr {
    1: string value
}
