/*
 * Empty interface with no methods, used as a common message type.
 */
package com.dd.chance.data;

public interface IMessage {
}
