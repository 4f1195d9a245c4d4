/*
 * Empty message type whose only feature is implementing IMessage.
 */
package com.dd.chance.data;

public class BubbleMessage implements IMessage {
}
