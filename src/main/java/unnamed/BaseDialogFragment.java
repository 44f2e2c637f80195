package unnamed;

import com.trello.rxlifecycle.components.support.RxAppCompatDialogFragment;

/**
 * Base of the project's dialogs: a support dialog fragment whose streams can be bound to its
 * lifecycle.
 */
public class BaseDialogFragment extends RxAppCompatDialogFragment {
}
