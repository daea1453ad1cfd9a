/*
 * Implements a client call that casts the target to a service client and the input to a task
 * source, submits the stored payload to the client's service proxy, then completes the task source
 * with a null result.
 */
package binding;

import remote.ClientCall;

import service.BaseClient;
import service.Payload;

import tasks.TaskSource;

public final class Binder implements ClientCall {

  public final Payload container;

  public Binder(Payload container) {
    this.container = container;
  }

  @Override
  public final void accept(Object target, Object input) {
    Payload container = this.container;
    BaseClient client = (ServiceClient) target;
    TaskSource source = (TaskSource) input;
    int flags = ClientSettings.flags;
    ((ServiceProxy) client.getService()).submit(container);
    // The task source is completed only after submit returns; if submit throws, no result is set
    // here.
    source.setResult(null);
  }

}
