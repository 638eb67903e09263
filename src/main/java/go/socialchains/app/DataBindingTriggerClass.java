/*
 * Empty class with no members, state or behavior.
 */
package go.socialchains.app;

public class DataBindingTriggerClass {
}
