/*
 * Builds one SendMsgDispatcher the first time it is asked, from the MessageSupplier and
 * MessageSender resolved by class through the global provider and a fixed chain of processors.
 * After that it returns the same dispatcher. On every call, including the first, it checks whether
 * the config reports a change and, if so, pushes that config into the dispatcher before returning
 * it.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.MessageProcessor;
import com.yy.hiidostatis.message.MessageSender;
import com.yy.hiidostatis.message.MessageSupplier;
import com.yy.hiidostatis.message.Task;
import com.yy.hiidostatis.message.processor.Base64Processor;
import com.yy.hiidostatis.message.processor.EncryptProcessor;
import com.yy.hiidostatis.message.processor.LogProcessor;
import com.yy.hiidostatis.message.processor.ZipProcessor;
import com.yy.hiidostatis.message.sender.SendMsgDispatcher;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

import java.util.ArrayList;

public class SendDispatchTaskProvider implements Provider<Task> {

    private SendMsgDispatcher dispatcher;

    @Override
    public Task provide(MessageConfig config) {
        // Double-checked creation: only the first caller, or callers racing with it, enter the
        // lock.
        if(dispatcher == null){
            synchronized (this){
                if(dispatcher== null){
                    GlobalProvider instance = GlobalProvider.instance;
                    MessageSupplier supplier =  (MessageSupplier)instance.get(MessageSupplier.class, config);
                    MessageSender sender =  (MessageSender)instance.get(MessageSender.class, config);

                    // These processors are created once, together with the dispatcher, and are
                    // reused for the life of this provider.
                    ZipProcessor zipProcessor = new ZipProcessor();
                    EncryptProcessor encryptProcessor = new EncryptProcessor();
                    LogProcessor logProcessor = new LogProcessor();
                    Base64Processor base64Processor = new Base64Processor();

                    // the log processor runs both before and after the other processors
                    ArrayList<MessageProcessor> list = new ArrayList<MessageProcessor>();
                    // The list holds five entries but only four objects. The same LogProcessor
                    // sits first and last, so any state it keeps is shared by both passes. In
                    // between the order is zip, then encrypt, then Base64.
                    list.add(logProcessor);
                    list.add(zipProcessor);
                    list.add(encryptProcessor);
                    list.add(base64Processor);
                    list.add(logProcessor);

                    dispatcher = new SendMsgDispatcher(supplier, sender, list);
                }
            }
        }
        // Runs outside the lock and on every call, so a cached dispatcher still gets a changed
        // config. Whether the flag is reset is left to the config.
        if(config.isConfigChanged()){
            dispatcher.updateConfig(config);
        }
        return dispatcher;
    }
}
