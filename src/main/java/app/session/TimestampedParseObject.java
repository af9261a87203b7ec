/*
 * A Parse object base whose timestamp getters fall back to locally held dates when Parse reports
 * none.
 */
package app.session;

import android.os.Parcelable;

import com.parse.ParseObject;

import java.util.Date;

public abstract class TimestampedParseObject<T extends TimestampedParseObject> extends ParseObject implements Parcelable {
  private Date createdFallback;
  private Date updatedFallback;

  @Override
  public Date getCreatedAt() {
    Date createdAt = super.getCreatedAt();
    // Parse's own value wins whenever it is non-null.
    return createdAt == null ? createdFallback : createdAt;
  }

  @Override
  public Date getUpdatedAt() {
    Date updatedAt = super.getUpdatedAt();
    return updatedAt == null ? updatedFallback : updatedAt;
  }
}
