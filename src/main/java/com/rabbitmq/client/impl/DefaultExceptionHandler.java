/*
 * Handles exceptions thrown by client callbacks by printing them to standard error. Return,
 * confirm, flow and consumer failures all pass through handleChannelKiller, which closes the
 * affected channel with a reason naming the failing callback. A connection driver failure is only
 * logged, and nothing is closed for it.
 */
package com.rabbitmq.client.impl;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;

import java.io.IOException;

/**
 * Default implementation of {@link ExceptionHandler} which prints stack traces
 * to STDERR.
 */
public class DefaultExceptionHandler implements ExceptionHandler {

    /**
     * Closes the given channel; if closing fails with an I/O error,
     * the channel's connection is aborted.
     */
    protected void handleChannelKiller(Channel channel, Throwable exception, String what) {
        System.err.println("DefaultExceptionHandler: " +
                           what + " threw an exception for channel " + channel + ":");
        exception.printStackTrace();
        try {
            // Closes the channel with REPLY_SUCCESS, the normal reply code, and puts the callback
            // description in the reason text.
            channel.close(AMQP.REPLY_SUCCESS, "Closed due to exception from " + what);
        } catch (AlreadyClosedException ace) {
            // noop
        } catch (IOException ioe) {
            System.err.println("Failure during close of channel " + channel + " after " + exception + ":");
            ioe.printStackTrace();
            // When the channel cannot be closed cleanly, the whole connection is aborted with
            // INTERNAL_ERROR, which also ends every other channel on that connection.
            channel.getConnection().abort(AMQP.INTERNAL_ERROR, "Internal error closing channel for " + what);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void handleUnexpectedConnectionDriverException(Connection conn, Throwable exception) {
        System.err.println("DefaultExceptionHandler: unexpected connection driver exception for connection " + conn + ":");
        exception.printStackTrace();
    }

    /** {@inheritDoc} */
    @Override
    public void handleReturnListenerException(Channel channel, Throwable exception) {
        handleChannelKiller(channel, exception, "ReturnListener.handleReturn");
    }

    /** {@inheritDoc} */
    @Override
    public void handleConfirmListenerException(Channel channel, Throwable exception) {
        handleChannelKiller(channel, exception, "ConfirmListener.handle{N,A}ck");
    }

    /** {@inheritDoc} */
    @Override
    public void handleFlowListenerException(Channel channel, Throwable exception) {
        handleChannelKiller(channel, exception, "FlowListener.handleFlow");
    }

    /** {@inheritDoc} */
    @Override
    public void handleConsumerException(Channel channel, Throwable exception, Consumer consumer, String consumerTag,
        String methodName) {
      // The description names the consumer, its tag, the callback method and the channel, for
      // example "Consumer C (tag1) method handleDelivery for channel ch".
      handleChannelKiller(channel, exception, "Consumer " + consumer + " (" + consumerTag + ") method " + methodName + " for channel " + channel);
    }
}
