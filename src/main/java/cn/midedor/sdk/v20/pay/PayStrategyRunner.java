/*
 * Wraps one pay strategy and starts its payment when run is called.
 */
package cn.midedor.sdk.v20.pay;

public class PayStrategyRunner {

    private final BasePayStrategy strategy;

    public PayStrategyRunner(BasePayStrategy strategy) {
        this.strategy = strategy;
    }

    public void run() {
        strategy.doPay();
    }
}
