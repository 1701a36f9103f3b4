/*
 * Stand-in for SafeJobIntentService, an app-side helper (not an androidx class) that sits in
 * androidx.core.app to reach JobIntentService's package-private dequeueWork: a JobIntentService
 * that ends its work loop instead of crashing when the system has already taken the job back
 * (dequeueWork's SecurityException).
 */
package androidx.core.app;

public abstract class SafeJobIntentService extends JobIntentService {
    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
