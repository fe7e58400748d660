/*
 * Runs a list of Steps one after another, passing each step's output to the next step as input. A
 * single stepConsumer is subscribed to every step. Each accept moves stepIndex forward and starts
 * the next step, and each onError reports the current step. The observer gets step start, end and
 * error events and the final result. Expected use is create, addSteps, then start once, since the
 * step list is never cleared.
 */
package tv.athena.live.framework.arch.flows;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import tv.athena.live.utils.ALog;

/**
 * 一次流程时序过程。
 *
 * 不复用，一次的， disposable.
 */
public class DisposableFlow {
    private static final String LOG_TAG = "DisposableFlow";
    /**
     * 步骤列表。
     */
    private final List<Step> steps = new ArrayList<>();

    /**
     * 流程执行时序观察者
     */
    private Observer observer;

    /**
     * 步骤序号
     */
    private int stepIndex;

    /**
     * Cancel flag.
     */
    private boolean cancelled;

    /**
     * 带输入参数的当前step执行完后的回调.
     * 当step执行完后，触发通知observer等待回调，并触发执行下一个step。
     */
    private final Consumer stepConsumer = new Consumer() {

        @Override
        public final void accept( Object data) {
            //通知observer当前step执行结束
            if (stepIndex >= 0 && stepIndex < steps.size()) {
                // The bounds check skips the seeding call from doProcess, where stepIndex is still
                // -1.
                observer.onStepEnd(steps.get(stepIndex));
            }

            stepIndex++;
            // Example with three steps: indices run 0, 1, 2; after step 2 accepts, stepIndex
            // becomes 3 and the last output goes to onResult.
            if (stepIndex >= steps.size()) {
                ALog.info(LOG_TAG, "consumeResult: onAllStepComplete");
                observer.onResult(data);
            } else {

                // 执行下一个Step
                Step step = steps.get(stepIndex);
                // After cancel the chain simply stops, and the observer gets neither a result nor
                // an error.
                if (cancelled) {
                    ALog.info(LOG_TAG, "consumeResult: isCancel stepIndex=" + stepIndex + " step=" + step);
                } else {
                    // A skippable step gets skip() instead of onStepStart and subscribe.
                    if (step instanceof ISkipStep && ((ISkipStep) step).canSkip()) {
                        ((ISkipStep) step).skip();
                    }else {
                        try {
                            // 将data作为当前节点的输入
                            observer.onStepStart(step);
                            // subscribe stores this consumer and calls process, so a step that
                            // finishes synchronously re-enters accept recursively.
                            step.withInput(data).subscribe(stepConsumer);
                        }catch (ClassCastException se ) {
                            // A ClassCastException, such as an output that does not fit the next
                            // step's input type, is reported as a step error with code -1.
                            ALog.errorFormat(LOG_TAG, "**** ClassCastException ****\n" + Log.getStackTraceString(se));
                            if (observer != null) {
                                observer.onStepError(step, -1, Log.getStackTraceString(se), new Object());
                            }
                        }
                    }

                }
            }
        }

        @Override
        public final void onError(int errCode, String errMsg,  Object te) {
            // Errors arriving while stepIndex is outside the list are dropped.
            if (observer != null && stepIndex >= 0 && stepIndex < steps.size()) {
                Step step = steps.get(stepIndex);
                observer.onStepError(step, errCode, errMsg, te);
            }
        }
    };

    private DisposableFlow() {
    }

    public static DisposableFlow create() {
        return new DisposableFlow();
    }

    private void doProcess() {
        if (steps.size() == 0) {
            ALog.warn(LOG_TAG, "*** Empty step list, Ignore process ***");
            return;
        }

        ALog.info(LOG_TAG, "begin doProcess");
        Iterator iterator = steps.iterator();
        while (iterator.hasNext()) {
            ALog.info(LOG_TAG, "--> " + (Step) iterator.next());
        }

        //flow开始，以第一个step的输入作为初始数据
        stepIndex = -1;
        cancelled = false;
        // Seeding with the first step's own input means step 0 receives the value it already
        // holds.
        stepConsumer.accept(steps.get(0).input);
    }

    public void cancel() {
        // The flag stops the chain at the next accept, while the running step is asked to cancel
        // itself.
        cancelled = true;
        if (stepIndex >= 0 && stepIndex < steps.size()) {
            steps.get(stepIndex).cancel();
        }
    }

    /**
     * 添加多个执行节点，按添加顺序串行执行
     *
     * @param step1 步骤
     */
    public DisposableFlow addSteps(Step... step1) {
        // Steps run in the order they are appended.
        steps.addAll(Arrays.asList(step1));
        return this;
    }

    /**
     * 开始执行所有执行节点
     *
     * @param observer1 时序观察者
     */
    public void start(Observer observer1) {
        // The observer must be non-null, because accept calls it without a null check.
        this.observer = observer1;
        doProcess();
    }
}
