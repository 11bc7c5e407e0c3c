// Stand-in for the host platform's enum: how bad an operation error is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}
