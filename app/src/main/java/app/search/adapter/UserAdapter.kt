/*
 * Shows a paged list of UserModel items in a RecyclerView, binding each row's avatar and name and
 * forwarding row clicks to a UserListener. Positions with no loaded item are skipped.
 * UserDiffCallback matches users by authId to compute list updates.
 */
package app.search.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.search.model.UserModel
import com.dravevex.stickers.utils.view.CircularImageView
import com.squareup.picasso.Picasso

class UserAdapter(private val listener: UserListener):
    PagedListAdapter<UserModel, UserAdapter.UserViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = UserDiffCallback()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        getItem(position)?.let { user -> holder.bind(user, listener) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_user_item, parent, false)
        )
    }

    class UserViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        /**
         * Nullable, so a layout without this view id skips the avatar in bind instead of failing.
         */
        private val image: CircularImageView? = view.findViewById(ViewIds.user_image)
        private val name = view.findViewById<AppCompatTextView>(ViewIds.user_name)

        fun bind(user: UserModel, listener: UserListener) {
            if (image != null) {
                // A null, empty or whitespace-only profileImage falls back to the bundled ic_user
                // drawable, which also serves as its placeholder.
                if (!user.profileImage.isNullOrBlank()) {
                    Picasso.get().load(Uri.parse(user.profileImage))
                        .placeholder(R.drawable.ic_loading_animated)
                        .into(image)
                } else {
                    Picasso.get().load(R.drawable.ic_user)
                        .placeholder(R.drawable.ic_user)
                        .into(image)
                }
            }

            // A blank name shows the anonymous string instead. For example, "  " gives that
            // string, while "Ann" is shown as is.
            name.text = if (user.name.isNotBlank()) user.name else
                view.context.resources.getString(R.string.anonymous)

            // The click target is the whole row view, and it is reset on each bind so a recycled
            // row reports its current user.
            view.setOnClickListener {
                listener.onUserSelected(user)
            }
        }
    }

    interface UserListener {
        fun onUserSelected(user: UserModel)
    }

    class UserDiffCallback : DiffUtil.ItemCallback<UserModel>() {

        override fun areItemsTheSame(oldItem: UserModel, newItem: UserModel): Boolean {
            // Users are the same entry when their authId matches.
            return oldItem.authId == newItem.authId
        }

        override fun areContentsTheSame(oldItem: UserModel, newItem: UserModel): Boolean {
            // Contents compare by authId only, so a changed name or image under the same authId
            // does not trigger a rebind.
            return areItemsTheSame(oldItem, newItem)
        }
    }
}
