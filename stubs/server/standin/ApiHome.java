/* Part of the backend stand-in (see StandIn): the interfaces of start, home, catalogue and stations (jobs S1-S5). */
package standin;

class ApiHome {

	static void register(StandIn s) {
	}
}
