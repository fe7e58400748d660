/*
 * Builds one ThunderSendMsgDispatcher the first time it is asked, from the supplier and sender
 * that the global provider returns for the names THUNDER_MESSAGE_SUPPLIER and
 * THUNDER_MESSAGE_SENDER, plus a fixed processor chain. After that it returns the same dispatcher.
 * Each call, including the first, pushes the config into the dispatcher when the config reports a
 * change.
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
import com.yy.hiidostatis.message.sender.ThunderSendMsgDispatcher;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

import java.util.ArrayList;

public class ThunderSendDispatchTaskProvider implements Provider<Task> {

    private ThunderSendMsgDispatcher dispatcher;

    @Override
    public Task provide(MessageConfig config) {
        // Double-checked creation: only the first caller, or callers racing with it, build the
        // dispatcher.
        if(dispatcher == null){
            synchronized (this){
                if(dispatcher== null){
                    GlobalProvider instance = GlobalProvider.instance;
                    // Both lookups use string names and casts, so the registered objects must be a
                    // MessageSupplier and a MessageSender, or a ClassCastException is thrown.
                    MessageSupplier supplier =  (MessageSupplier)instance.get("THUNDER_MESSAGE_SUPPLIER", config);
                    MessageSender sender =  (MessageSender)instance.get("THUNDER_MESSAGE_SENDER", config);

                    // These processors are made once, with the dispatcher, and are reused from
                    // then on.
                    ZipProcessor zipProcessor = new ZipProcessor();
                    EncryptProcessor encryptProcessor = new EncryptProcessor();
                    LogProcessor logProcessor = new LogProcessor();
                    Base64Processor base64Processor = new Base64Processor();

                    // the log processor runs both before and after the other processors
                    ArrayList<MessageProcessor> list = new ArrayList<MessageProcessor>();
                    // Five entries but four objects. One LogProcessor instance fills the first and
                    // last slots and shares its state across both. In between it runs zip, then
                    // encrypt, then Base64.
                    list.add(logProcessor);
                    list.add(zipProcessor);
                    list.add(encryptProcessor);
                    list.add(base64Processor);
                    list.add(logProcessor);

                    dispatcher = new ThunderSendMsgDispatcher(supplier, sender, list);
                }
            }
        }
        // Checked outside the lock on every call, so a cached dispatcher still receives a changed
        // config.
        if(config.isConfigChanged()){
            dispatcher.updateConfig(config);
        }
        return dispatcher;
    }
}
