/*
 * Maps each event to the state it leads to from one state; an event with no entry is ignored in
 * that state.
 */
package alterel.main.statemachine;

import java.util.HashMap;

final class UiGraphTransitionsMap extends HashMap<UiEvents, UiStates>
{
}
