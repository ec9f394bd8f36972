// Stand-in for the Xamarin.Android runtime's peer interface (on a device the C# host's runtime supplies
// it). Every generated Java peer implements it so that the runtime can keep Java objects alive for the
// managed side.
package mono.android;

public interface IGCUserPeer
{
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
