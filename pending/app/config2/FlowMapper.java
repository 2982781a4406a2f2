/*
 * A flow that wraps an upstream flow and collects it through a new ConfigFlowCollector, which is
 * given the downstream collector, the repository and a mode number taken from kind. No state is
 * kept in the mapper, so each collect call builds its own collector.
 */
package app.config2;

public final class FlowMapper implements J3.i_2 {
    public final int kind;
    public final J3.i_2 upstream;
    public final AppConfigRepository repository;

    public FlowMapper(J3.i_2 upstream, AppConfigRepository repository, int kind) {
        this.kind = kind;
        this.upstream = upstream;
        this.repository = repository;
    }

    @Override
    public final Object collect(J3.j flowCollector, l3.c_2 continuation) {
        // Kinds 0 to 3 are passed on as they are; any other value, such as 7 or -1, is passed on
        // as mode 4.
        switch (this.kind) {
            case 0:
                ConfigFlowCollector configFlowCollector = new ConfigFlowCollector(flowCollector, this.repository, 0);
                Object collect = this.upstream.collect(configFlowCollector, continuation);
                // Passes the suspension marker on when the upstream suspends, and otherwise
                // returns f3.z_2.a when collection is done.
                return collect == m3.a_2.COROUTINE_SUSPENDED ? collect : f3.z_2.a;
            case 1:
                ConfigFlowCollector configFlowCollector2 = new ConfigFlowCollector(flowCollector, this.repository, 1);
                Object collect2 = this.upstream.collect(configFlowCollector2, continuation);
                return collect2 == m3.a_2.COROUTINE_SUSPENDED ? collect2 : f3.z_2.a;
            case 2:
                ConfigFlowCollector configFlowCollector3 = new ConfigFlowCollector(flowCollector, this.repository, 2);
                Object collect3 = this.upstream.collect(configFlowCollector3, continuation);
                return collect3 == m3.a_2.COROUTINE_SUSPENDED ? collect3 : f3.z_2.a;
            case 3:
                ConfigFlowCollector configFlowCollector4 = new ConfigFlowCollector(flowCollector, this.repository, 3);
                Object collect4 = this.upstream.collect(configFlowCollector4, continuation);
                return collect4 == m3.a_2.COROUTINE_SUSPENDED ? collect4 : f3.z_2.a;
            default:
                ConfigFlowCollector configFlowCollector5 = new ConfigFlowCollector(flowCollector, this.repository, 4);
                Object collect5 = this.upstream.collect(configFlowCollector5, continuation);
                return collect5 == m3.a_2.COROUTINE_SUSPENDED ? collect5 : f3.z_2.a;
        }
    }
}
