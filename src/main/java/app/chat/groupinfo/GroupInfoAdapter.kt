/*
 * Binds a list of ChatUser records into participant rows showing name, avatar, an optional subName
 * line, a role label and options controls. Which controls appear, and what a row tap does, depend
 * on conversationType, canManage and each user's isAdmin, canReply and userType values. Taps go
 * out through ParticipantActionListener. updateList either appends a page or replaces the
 * contents, then redraws every row.
 */
package app.chat.groupinfo

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.Permissions
import co.tarly.uthly.R
import com.github.siyamed.shapeimageview.CircularImageView
import app.ui.datepicker.AppConstants
import app.ui.datepicker.ImageUtils

/**
 * list is used by reference, so when updateList clears and adds, it changes the same ArrayList the
 * caller passed in.
 */
class GroupInfoAdapter(var context: Context, var list: ArrayList<ChatUser>, var listener: ParticipantActionListener, var conversationType: Int, var canManage: Boolean) : RecyclerView.Adapter<GroupInfoAdapter.ParticipantViewHolder>() {

    /**
     * Avatar taps always reach onParticipantClicked, while row taps reach
     * onParticipantOptionsClicked only under the rules in onBindViewHolder.
     */
    interface ParticipantActionListener {
        fun onParticipantClicked(participant: ChatUser)
        fun onParticipantOptionsClicked(participant: ChatUser)
    }

    inner class ParticipantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_participants_name)
        val avatarView: CircularImageView = itemView.findViewById(R.id.iv_user_image)
        /**
         * Nullable because findViewById returns null when the inflated layout lacks this id, and
         * every use below goes through a safe call.
         */
        val permissionLabel: TextView? = itemView.findViewById(R.id.tv_permmission_label)
        val optionsLayout: LinearLayout = itemView.findViewById(R.id.ll_options)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_description)
        val replyStatusIcon: ImageView = itemView.findViewById(R.id.ic_reply_status)
        val optionsIcon: ImageView = itemView.findViewById(R.id.ivOptions)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        val user = list[position]
        // Set on every bind so the row is visible whatever state the recycled view was left in.
        holder.itemView.visibility = View.VISIBLE
        // The lambda captures this position's user, and each rebind replaces it with the new row's
        // user.
        holder.avatarView.setOnClickListener { listener.onParticipantClicked(user) }
        holder.nameView.text = user.name
        ImageUtils.setUserImage(holder.avatarView, user.imageUrl, user.name)

        // isEmpty treats a null subName and an empty one alike, so both hide the description line.
        if (TextUtils.isEmpty(user.subName)) {
            holder.descriptionView?.visibility = View.GONE
        } else {
            holder.descriptionView?.visibility = View.VISIBLE
            holder.descriptionView?.text = user.subName
        }

        // && binds tighter than ||, so type 3 passes, type 1 fails, and type 8 passes only when
        // canManage is true.
        if (conversationType != 1 && conversationType != 8 || conversationType == 8 && canManage) {
            if (user.permissions?.isAdmin == AppConstants.YesNo.YES.value) {
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                holder.optionsIcon.visibility = View.INVISIBLE
            } else {
                holder.optionsIcon.visibility = View.VISIBLE
            }

            // Any isAdmin but NO, -1 included, hides optionsLayout, so a recycled holder keeps none
            // of its options.
            holder.optionsLayout.visibility = if (user.permissions?.isAdmin == AppConstants.YesNo.NO.value) View.VISIBLE else View.GONE

            // Shown only when canReply equals NO; a null permissions object yields null, which
            // matches neither value and hides the icon.
            holder.replyStatusIcon.visibility = if (user.permissions?.canReply == AppConstants.YesNo.NO.value) View.VISIBLE else View.GONE
        } else {
            holder.optionsIcon.visibility = View.INVISIBLE
        }

        // isAdmin is checked first, so an admin who is also a parent or tutor still gets the admin
        // label. Only parent and tutor rows show user.label, and any other user type hides the
        // label.
        if (user.permissions?.isAdmin == AppConstants.YesNo.YES.value) {
            holder.permissionLabel?.visibility = View.VISIBLE
            holder.permissionLabel?.text = context.getString(R.string.admin_caps)
            holder.permissionLabel?.setBackgroundColor(ContextCompat.getColor(context, R.color.admin_background))
            holder.permissionLabel?.setTextColor(ContextCompat.getColor(context, R.color.admin_text))
        } else if (user.userType == AppConstants.UserType.PARENT.value) {
            holder.permissionLabel?.visibility = View.VISIBLE
            holder.permissionLabel?.text = user.label
            holder.permissionLabel?.setBackgroundColor(ContextCompat.getColor(context, R.color.parent_background))
            holder.permissionLabel?.setTextColor(ContextCompat.getColor(context, R.color.parent_text))
        } else if (user.userType == AppConstants.UserType.TUTOR.value) {
            holder.permissionLabel?.visibility = View.VISIBLE
            holder.permissionLabel?.text = user.label
            holder.permissionLabel?.setBackgroundColor(ContextCompat.getColor(context, R.color.faculty_background))
            holder.permissionLabel?.setTextColor(ContextCompat.getColor(context, R.color.faculty_text))
        } else {
            holder.permissionLabel?.visibility = View.GONE
        }

        // Example: with type 8 and canManage false a tap does nothing, while type 1 with a
        // non-admin user still opens options even though the icon above was made invisible.
        holder.itemView.setOnClickListener {
            if (conversationType == 8 && canManage) {
                listener.onParticipantOptionsClicked(user)
            } else if (conversationType != 8) {
                if (user.permissions?.isAdmin != AppConstants.YesNo.YES.value) {
                    listener.onParticipantOptionsClicked(user)
                }
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view to the parent itself; the
     * parent only supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_info_new, parent, false)
        return ParticipantViewHolder(view)
    }

    /**
     * toClear true replaces the rows and false appends them, e.g. a second page of 20 after the
     * first. notifyDataSetChanged then rebinds every row, not only the new ones.
     */
    fun updateList(list: ArrayList<ChatUser>, toClear: Boolean) {
        if (toClear) {
            this.list.clear()
        }
        this.list.addAll(list)
        notifyDataSetChanged()
    }

}
