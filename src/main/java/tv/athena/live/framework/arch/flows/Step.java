/*
 * A single-use node in a flow. withInput stores the input, and subscribe records the consumer and
 * calls process with that input. The subclass reports its result through accept, which keeps the
 * output and forwards it. onError is forwarded only once a consumer is set.
 */
package tv.athena.live.framework.arch.flows;

/**
 * Flow 代表时序过程中的一个步骤，不可复用，disposable。
 */
public abstract class Step<Input, Output>
    implements
        Producer<Output>,
        Consumer<Output> {
    public static final int NO_INDEX = -1;

    protected Consumer<Output> consumer;
    //只有step被subscribe后，才会开始process，通知consumer执行完毕的结果
    protected Output output;     // 本次执行的结果
    protected Input input;       // 作为本次执行的数据

    // 将上一个流程的结果作为输入数据
    public Step<Input, Output> withInput(Input input) {
        this.input = input;
        return this;
    }

    public abstract void start();

    public abstract void cancel();

    public abstract String describe();

    public abstract void process(Input data);

    public Output getOutput() {
        return output;
    }

    @Override
    public void accept(Output output1) {
        // accept must come after subscribe, because consumer is dereferenced without a null check.
        output = output1;
        consumer.accept(output1);
    }

    @Override
    public <R> void onError(int errCode, String errMsg, R t) {
        if (consumer != null) {
            consumer.onError(errCode, errMsg, t);
        }
    }

    @Override
    public void subscribe(Consumer<Output> consumer) {
        // The consumer is set before process runs, so a synchronous accept inside process can
        // reach it.
        this.consumer = consumer;
        process(this.input);
    }

    @Override
    public String toString() {
        return "Flow[" + describe() + "]";
    }
}
