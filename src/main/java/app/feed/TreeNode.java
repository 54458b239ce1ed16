package app.feed;

public class TreeNode
{
}
