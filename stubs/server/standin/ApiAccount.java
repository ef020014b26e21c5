/* Part of the backend stand-in (see StandIn): the interfaces of accounts, addresses and favourites (jobs A1-A7). */
package standin;

class ApiAccount {

	static void register(StandIn s) {
	}
}
